/*
 * Opens an Oracle connection with credentials read from a parameters.yml file, first fetching that
 * file over SSH with the SCP protocol when it is not on disk; it also offers MySQL connections and
 * fixed connection data. The Oracle path runs verificarArchivo, then descargarArchivoConexion and
 * descargarArchivo if needed, then leerArchivoTelcos, whose list order decides which value is
 * which. cerrarConexion closes the connection and deletes the downloaded file, so the next
 * connection downloads it again. The static fields are shared by all callers in the JVM.
 */
package ec.telconet.telcos.ConexionBD;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Properties;

import oracle.jdbc.OracleDriver;

public class ConexionBDplus
{
    
    /**
     * SSH session timeout in milliseconds, applied to the session in descargarArchivo.
     */
    public static int timeout = 2000;
    /**
     * Set to false only when the remote scp answers with status 1, for example for a missing file;
     * nothing in this class sets it back.
     */
    public static boolean existearchivo = true;
    /**
     * Set to true after any SSH session connects and never reset in this class.
     */
    public static boolean conectado = false;
    
     /**
      * The download lands in the fixed directory named in descargarArchivoConexion, under the name
      * the remote side sends, so pathParametersYml must point at parameters.yml there for the read
      * below to find it.
      */
     public static Connection obtenerConexionBaseOracleTelcos(String schema, String host, String pathParametersYml) throws SQLException, ClassNotFoundException, Exception
    {
        if(!verificarArchivo(pathParametersYml))
        {
            descargarArchivoConexion(host);
        }
        // The index order is fixed by leerArchivoTelcos: 0 user, 1 password, 2 host, 3 port, 4
        // SID, 5 DSN.
        ArrayList datos = leerArchivoTelcos(pathParametersYml, schema);
        String username = datos.get(0).toString();
        String password = datos.get(1).toString();
        String hostname = datos.get(2).toString();
        String puerto = datos.get(3).toString();
        String sid = datos.get(4).toString();
        String dsn = datos.get(5).toString();
        String url = "";
        // A non-empty database_dsn replaces host, port and SID and is appended as is; dsn is never
        // null here because leerArchivoTelcos starts it as an empty string.
        if(dsn != null && dsn.trim().length() != 0)
        {
            url = "jdbc:oracle:thin:@" + dsn;
        }
        else
        {
            url = "jdbc:oracle:thin:@" + hostname + ":" + puerto + ":" + sid;
        }
        System.setProperty("java.security.egd", "file:///dev/urandom");
        Connection s_conn = null;
        DriverManager.registerDriver(new OracleDriver());
        s_conn = DriverManager.getConnection(url, username, password);
        return s_conn;
    }
     
     public static Connection obtenerConexionBaseMySql(DatosConexionBD con) throws SQLException, ClassNotFoundException {
			Connection conexion = null;
			try {
					Class.forName("com.mysql.jdbc.Driver");
			} catch(ClassNotFoundException e) {  e.printStackTrace(); }
			conexion = DriverManager.getConnection("jdbc:mysql://"+con.obtenerHost()+"/"+con.obtenerNombreBaseDatos(),con.obtenerUsuario(),con.obtenerPasswd());													
			return conexion;
	}
     
     public static void descargarArchivoConexion(String host) throws Exception
     {
        String usuario = "readonly";
        String clave = "<PASSWORD_READONLY>";
        String rutaOrigen = "/home/telcos/app/config/parameters.yml";
        String rutaDestino = "/home/scripts-telcos/tmp";
        if(!descargarArchivo(usuario, clave, host, rutaOrigen, rutaDestino))
        {
            throw new Exception("No se pudo descargar " + rutaOrigen + " de " + host);
        }
     }
    
    public static DatosConexionBD obtenerDatosConexionSitMd(String username, String password, String hostname, String database) throws IOException, Exception
    {
		return new DatosConexionBD(hostname, database, username, password);
    }
    
    public static DatosConexionBD obtenerDatosConexionNodos() throws IOException, Exception
    {
        String username = "root";
        String password = "<PASSWORD_DESARROLLO>";
        String hostname = "192.168.213.233";
        String database = "repetidoras";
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
    
    public static ArrayList leerArchivoTelcos(String rutaDestino, String schema) throws Exception
    {
        File archivo = null;
        FileReader fr = null;
        BufferedReader br = null;
        ArrayList datos = new ArrayList();
        String user = "";
        String pass = "";
        String host = "";
        String port = "";
        String sid  = "";
        String dsn  = "";
        try
        {
            archivo = new File (rutaDestino);
            fr = new FileReader (archivo);
            br = new BufferedReader(fr);
            String linea;
            while((linea=br.readLine())!=null)
            {
                if(linea.contains("user_"+schema))
                {
                    user = linea;
                }
                if(linea.contains("passwd_"+schema))
                {
                    pass = linea;
                }
                if(linea.contains("database_host:"))
                {
                    host = linea;
                }
                if(linea.contains("database_port:"))
                {
                    port = linea;
                }
                if(linea.contains("database_name:"))
                {
                    sid = linea;
                }
                if(linea.contains("database_dsn:"))
                {
                    String dsn1[] = linea.split(":", 2);
                    dsn = dsn1[1].trim();
                }
            }
            // A required key that never matched leaves its field empty, so the split yields one
            // element and index 1 throws, which the catch prints and rethrows; user, host and SID
            // are cut at a second colon because these splits have no limit, unlike the password
            // split.
            String user1[] = user.split(":");
            String  usuario = user1[1].trim();
            String pass1[] = pass.split(":", 2);
            String  clave = pass1[1].trim();
            String host1[] = host.split(":");
            String  hostname = host1[1].trim();
            String port1[] = port.split(":");
            String  puerto = port1[1].trim();
            String sid1[] = sid.split(":");
            
            // el puerto viene entre comillas simples
            String partesPuerto[] = puerto.split("'");
            // For the line database_port: '1521', the colon split and trim give '1521' with its
            // quotes; splitting on the quote gives an empty string and then 1521, so index 1 is
            // the bare port, and an unquoted port throws here.
            String  puerto1 = partesPuerto[1].trim();
            
            String  sidName = sid1[1].trim();
            datos.add(usuario);
            datos.add(clave);
            datos.add(hostname);
            datos.add(puerto1);
            datos.add(sidName);
            datos.add(dsn);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            throw e;
        }
        finally
        {
            try
            {
                if( null != fr )
                {
                    fr.close();
                }
            }
            catch (Exception e2)
            {
                e2.printStackTrace();
            }
        }
        return datos;
    }
    
    /**
     * Closes the connection, then removes parameters.yml from the fixed download location if it is
     * there, so the next Oracle connection that checks that path downloads a fresh copy.
     */
    public static void cerrarConexion(Connection conexion) throws Exception
	{
		conexion.close(); 
                boolean existe = verificarArchivo("/home/scripts-telcos/tmp/parameters.yml");
                if(existe)
                {
                    eliminarArchivoParameter("/home/scripts-telcos/tmp/parameters.yml");
                }
	}
    
    /**
     * Runs ls -l on the path and returns true when a standard-output line contains the path; for a
     * missing file ls writes only to the error stream, so no line matches and the result is false.
     */
    public static boolean verificarArchivo(String ruta) throws Exception
    {
        String s = null;
        Process p = Runtime.getRuntime().exec("ls -l "+ruta);
        BufferedReader stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()));
        while((s=stdInput.readLine()) != null)
        {
            if(s.contains(ruta))
            {
                stdInput.close();
                return true;
            }
        }
        stdInput.close();
        return false;
    }
    public static void eliminarArchivoParameter(String nombreArchivo) throws Exception
    {
        // Runtime.exec starts rm without waiting for it, so the file may still exist just after
        // this returns.
        Runtime.getRuntime().exec("rm "+nombreArchivo);
    }
    
    /**
     * Fetches rutaOrigen from host with the receiving side of SCP over a JSch exec channel, and
     * returns true only when the transfer ends without a remote error status. Any exception is
     * printed and turned into false, and the finally block disconnects the channel and the session
     * on every path.
     */
    public static boolean descargarArchivo(String usuario, String clave, String host, String rutaOrigen, String rutaDestino) throws Exception
    {
        boolean descarga = false;
		boolean dir = false;
		Session session = null;
		Channel channel = null;
		
		try
		{
			String lfile = rutaDestino;
			FileOutputStream fos = null;
			String prefix = null;
			// When rutaDestino is an existing directory, the file is written inside it under the
			// name sent by the remote side; otherwise rutaDestino itself is the output file.
			if(new File(lfile).isDirectory())
			{
				prefix = lfile+File.separator;
				dir = true;
			}
			
			dir = true;
			String rfile = rutaOrigen;
			if (dir == true) 
			{
			Properties config = new Properties();
			// With strict checking, the host key must already be in the user's known_hosts file;
			// otherwise connect throws and the method returns false.
			config.put("StrictHostKeyChecking", "yes");
			JSch jsch = new JSch();
			jsch.setKnownHosts(System.getProperty("user.home") + File.separator + ".ssh" + File.separator + "known_hosts");
			session = jsch.getSession(usuario, host, 22);
			session.setPassword(clave);
			session.setConfig(config);
			session.setTimeout(timeout);
                        session.connect();
                        conectado = true;
			// exec 'scp -f rfile' remotely
			String command = "scp -f " + rfile;
			channel = session.openChannel("exec");
			((ChannelExec) channel).setCommand(command);
			// get I/O streams for remote scp
			OutputStream out = channel.getOutputStream();
			InputStream in = channel.getInputStream();
			channel.connect();
			byte[] buf = new byte[1024];
			// send '\0'
			buf[0] = 0; out.write(buf, 0, 1); out.flush();
			boolean bandera = true;
			while (true) 
			{
				// Status 1 returns false at once and status 2 leaves the loop with false; any
				// other byte except C, such as -1 at end of stream after the file, leaves the loop
				// with bandera still true.
				int c = checkAck(in);
				if (c == 1) {existearchivo = false; bandera = false; return descarga;}
				if (c == 2) {bandera = false; break;}
				if (c != 'C') {break;}
				// read '0644 '
				in.read(buf, 0, 5);
				// A header reads C0644 1234 parameters.yml followed by a newline: checkAck
				// consumed the C, the five-byte read took the mode and its space, and this loop
				// builds the size digit by digit up to the next space.
				long filesize = 0L;
				while (true) 
				{
					if (in.read(buf, 0, 1) < 0) { break; }
					if (buf[0] == ' ')break;
					filesize = filesize * 10L + (buf[0] - '0');
				}
				String file = null;
				for (int i = 0; ; i++) 
				{
					in.read(buf, i, 1);
					if (buf[i] == 0x0a) 
					{
						file = new String(buf, 0, i);
						break;
					}
				}
				// send '\0'
				buf[0] = 0;
				out.write(buf, 0, 1);
				out.flush();
				// read a content of lfile
				fos = new FileOutputStream(prefix == null ? lfile : prefix + file);
				int leidos;
				while (true)
				{
					// Each read takes at most one buffer or the bytes still left, so it never
					// reads past the file; for 1234 bytes it reads 1024, then 210.
					if (buf.length < filesize) leidos = buf.length;
					else leidos = (int) filesize;
					leidos = in.read(buf, 0, leidos);
					if (leidos < 0) 
					{
						break;
					}
					fos.write(buf, 0, leidos);
					filesize -= leidos;
					if (filesize == 0L) break;
				}
				fos.close();
				fos = null;
				if (checkAck(in) != 0) 
				{
					return descarga;
				}
				// send '\0'
				buf[0] = 0;
				out.write(buf, 0, 1);
				out.flush();
			}
		if(bandera)
		{
			
			descarga = true;
		}
		else
		{
			descarga = false;
		}
		
			}
		}
		catch (Exception e)
		{
			descarga = false;
			System.out.println(e);
		}
		finally
		{
			if (channel != null) channel.disconnect();
			if (session != null) session.disconnect();
		}
		
		return descarga;
		}

		/**
		 * Reads one status byte: 0 means success and -1 end of stream, and both are returned at
		 * once. For 1 or 2 the message up to the newline is read and printed to standard output
		 * before the code is returned. Any other byte, such as the C that opens a file header, is
		 * returned with nothing more consumed, so the caller parses the rest.
		 */
		static int checkAck(InputStream in) throws IOException {
			int b = in.read();
			if (b == 0) return b;
			if (b == -1) return b;
			if (b == 1 || b == 2) 
			{
				StringBuffer sb = new StringBuffer();
				int c;
				do 
				{
					c = in.read();
					sb.append((char) c);
				} while (c != '\n');
				if (b == 1) 
				{ 
					System.out.print(sb.toString());
				}
				if (b == 2) 
				{ 
					System.out.print(sb.toString());
				}
			}
			return b;
		}
	
}
