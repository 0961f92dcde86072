/*
 * Builds JDBC connections to Oracle and MySQL from a DatosConexionBD, and supplies fixed or
 * caller-given connection data for several databases. Each obtenerDatosConexion* method only packs
 * values into a DatosConexionBD. A caller passes that object to one of the two connection methods,
 * which read host, user and password through its getters, and for MySQL also the database name.
 * The class keeps no state, and each returned Connection belongs to the caller, who must close it.
 */
package ec.telconet.telcos.ConexionBD;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import oracle.jdbc.OracleDriver;

/**
 * Documentacion para ConexionBD
 * Clase contiene metodos para conectarse a la base de datos.
 *
 */
public class ConexionBD
{
    /**
    * Documentación para el Método 'obtenerConexionBaseOracle'.
    *
    * Metodo para conectarse a la base de datos oracle
    * 
    *
    * @param con datos de conexión (host, usuario y contraseña)
    * @param sid SID de la base de datos
    * @param puerto puerto del listener
    * @return Object con la conexión
    * 
    * @throws SQLException.
    * @throws ClassNotFoundException.
    *
    */
    public static Connection obtenerConexionBaseOracle(DatosConexionBD con, String sid, String puerto) throws SQLException, ClassNotFoundException {
        // The thin URL has the form host:port:sid, so host dbhost, port 1521 and SID ORCL give
        // jdbc:oracle:thin:@dbhost:1521:ORCL; the database name held in con is not used here.
        String url = "jdbc:oracle:thin:@" + con.obtenerHost() + ":" + puerto + ":" + sid;
        // This property is JVM-wide, so it stays set for all later code in the process, not only
        // for this connection.
        System.setProperty("java.security.egd", "file:///dev/urandom");
        Connection s_conn = null;
        // A new driver instance is registered with DriverManager on every call, before the
        // connection is requested.
        DriverManager.registerDriver(new OracleDriver());
        s_conn = DriverManager.getConnection( url , con.obtenerUsuario(), con.obtenerPasswd() );
        return s_conn;
    }
    
	public static Connection obtenerConexionBaseMySql(DatosConexionBD con) throws SQLException, ClassNotFoundException {
			Connection conexion = null;
			try {
					// A missing driver class is only printed here, so the method goes on and
					// getConnection then fails with an SQLException when no registered driver
					// accepts the URL.
					Class.forName("com.mysql.jdbc.Driver");
			} catch(ClassNotFoundException e) {  e.printStackTrace(); }
		
			// The host is placed as given before the slash, so a non-default port must be part of
			// the host string, for example dbhost:3307.
			conexion = DriverManager.getConnection("jdbc:mysql://"+con.obtenerHost()+"/"+con.obtenerNombreBaseDatos(),con.obtenerUsuario(),con.obtenerPasswd());													
			return conexion;
	}
    
    /**
     * Each of these methods returns fixed values; the constructor takes host, database, user,
     * password, which is not the order the locals are declared in.
     */
    public static DatosConexionBD obtenerDatosConexionInfraestructura() throws IOException, Exception
    {
        String username = "DB_INFRAESTRUCTURA";
        String password = "<PASSWORD_INFRAESTRUCTURA>";
        String hostname = "192.168.213.228";
        String database = "DB_INFRAESTRUCTURA";
        return new DatosConexionBD(hostname, database, username, password);
    }
    
    
    public static DatosConexionBD obtenerDatosConexionFinanciero() throws IOException, Exception
    {
        String username = "DB_FINANCIERO";
        String password = "<PASSWORD_FINANCIERO>";
        String hostname = "192.168.213.228";
        String database = "DB_FINANCIERO";
        return new DatosConexionBD(hostname,database,username,password);
    }
    
    public static DatosConexionBD obtenerDatosConexionComercial() throws IOException, Exception
    {
        String username = "DB_COMERCIAL";
        String password = "<PASSWORD_COMERCIAL>";
        String hostname = "192.168.213.228";
        String database = "DB_COMERCIAL";
        return new DatosConexionBD(hostname,database,username,password);
    }
    
    public static DatosConexionBD obtenerDatosConexionGeneral() throws IOException, Exception
    {
        String username = "DB_GENERAL";
        String password = "<PASSWORD_GENERAL>";
        String hostname = "192.168.213.228";
        String database = "DB_GENERAL";
        return new DatosConexionBD(hostname,database,username,password);
    }
    
    public static DatosConexionBD obtenerDatosConexionDesarrollo() throws IOException, Exception
    {
        String username = "root";
        String password = "<PASSWORD_DESARROLLO>";
        String hostname = "192.168.213.233";
        String database = "dslamsdb";
        return new DatosConexionBD(hostname,database,username,password);
    }
    
    public static DatosConexionBD obtenerDatosConexionSit() throws IOException, Exception
    {
        String username = "scriptsit";
        String password = "<PASSWORD_SIT>";
        String hostname = "dbsit.empresa.example";
        String database = "telconet";
        return new DatosConexionBD(hostname,database,username,password);
    }
    
    public static DatosConexionBD obtenerDatosConexionPgac() throws IOException, Exception
    {
        String username = "app_passwd";
        String password = "<PASSWORD_PGAC>";
        String hostname = "pgac.empresa.example";
        String database = "info_telconet";
        return new DatosConexionBD(hostname, database, username, password);
    }

    public static DatosConexionBD obtenerDatosConexionAdminDispositivos() throws IOException, Exception
    {
        String username = "dispositivos";
        String password = "<PASSWORD_DISPOSITIVOS>";
        String hostname = "dbserver1.empresa.example";
        String database = "admin_dispositivos";

        return new DatosConexionBD(hostname, database, username, password);
    }
	
	/**
	 * Takes user, password, host and database in that order and reorders them into the
	 * constructor's host, database, user, password order.
	 */
	public static DatosConexionBD obtenerDatosConexionTelcos(String username, String password, String hostname, String database) throws IOException, Exception
	{
		return new DatosConexionBD(hostname, database, username, password);
	}
	
	public static DatosConexionBD obtenerDatosConexionSitMd(String username, String password, String hostname, String database) throws IOException, Exception
	{
		return new DatosConexionBD(hostname, database, username, password);
	}
}
