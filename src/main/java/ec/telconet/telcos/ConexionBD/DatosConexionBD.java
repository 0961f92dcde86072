package ec.telconet.telcos.ConexionBD;

/**
 * Documentacion para 'DatosConexionBD'
 * Clase que contiene los datos para la conexion a la base de datos. 
 *
 */
public class DatosConexionBD implements DatosConexion
{   
    private String host;
    private String nombreBaseDatos;
    private String usuario;
    private String passwd;
    
    /**
     * 
     * Documentación para el constructor 'DatosConexionBD' 
     * 
     * @param hostS String con  el Host 
     * @param nombreBdS String con el nombre de la base a conectarse
     * @param usuarioS String con el usuario de la base de datos
     * @param passwdS String con el password
     */
    public DatosConexionBD(String hostS,String nombreBdS,String usuarioS,String passwdS)
    {
        this.host = hostS;
        this.nombreBaseDatos = nombreBdS;
        this.usuario = usuarioS;
        this.passwd = passwdS;
    }
    
    /**
     * 
     * Documentación para el método 'obtenerHost'. 
     * 
     * Método que obtiene el Host
     * 
     * @return <b>String</b>: Host para abrir conexion a base de datos
     */
    public String obtenerHost(){
        return this.host;
    }
    
    /**
     * 
     * Documentación para el método 'obtenerNombreBaseDatos'. 
     * 
     * Método para obtener el nombre de base de datos
     * 
     * 
     * @return <b>String</b>: Nombre de Base de datos
     */
    public String obtenerNombreBaseDatos(){
        return this.nombreBaseDatos;
    }
    
    /**
     * 
     * Documentación para el método 'obtenerPasswd'. 
     * 
     * Método para obtener contraseña
     * 
     * 
     * @return <b>String</b>: contraseña de base de datos
     */
    public String obtenerPasswd(){
        return this.passwd;
    }
    
    /**
     * 
     * Documentación para el método 'obtenerUsuario'. 
     * 
     * Método para obtener el usuario base de datos
     * 
     * 
     * @return <b>String</b>: usuario de base de datos
     */
    public String obtenerUsuario(){
        return this.usuario;
    }

}
