package ec.telconet.telcos.ConexionBD;

/**
* Documentación para 'DatosConexion'.
*
* Interfaz que contiene los métodos base para tener datos de conexion a la base de datos
* 
*/
public interface DatosConexion
{
    
    /**
     * 
     * Documentación para el método 'obtenerHost'. 
     * 
     * Método que obtiene el Host
     * 
     * @return <b>String</b>: Host para abrir conexion a base de datos
     */
    public String obtenerHost();
    
    /**
     * 
     * Documentación para el método 'obtenerNombreBaseDatos'. 
     * 
     * Método para obtener el nombre de base de datos
     * 
     * 
     * @return <b>String</b>: Nombre de Base de datos
     */
    public String obtenerNombreBaseDatos();
    
    /**
     * 
     * Documentación para el método 'obtenerUsuario'. 
     * 
     * Método para obtener el usuario base de datos
     * 
     * 
     * @return <b>String</b>: usuario de base de datos
     */
    public String obtenerUsuario();
    
    /**
     * 
     * Documentación para el método 'obtenerPasswd'. 
     * 
     * Método para obtener contraseña
     * 
     * 
     * @return <b>String</b>: contraseña de base de datos
     */
    public String obtenerPasswd();
    
}
