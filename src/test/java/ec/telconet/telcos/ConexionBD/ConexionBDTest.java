/*
 * Exercises the connection helpers ConexionBD and ConexionBDplus against live local services: a
 * database reached through an Oracle thin URL, a MariaDB account and an in-process SSH server with
 * SCP. Each Oracle test creates its own database, named with System.nanoTime(), so tests never
 * share tables. The SCP test changes the process-wide user.home and binds port 22. It restores the
 * property and stops the server in a finally block, so a failing assertion does not leak either
 * into later tests.
 */
package ec.telconet.telcos.ConexionBD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

import ec.telconet.telcos.subirrespuestadebitos.BaseDatosPrueba;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.scp.server.ScpCommandFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConexionBDTest
{
    /** MariaDB account and database that .ci/run creates on localhost:3306. */
    static final DatosConexionBD MYSQL = new DatosConexionBD("localhost", "telcos_prueba", "telcos_prueba", "telcos_prueba");

    /**
     * A fresh directory for each test, removed afterwards. It holds the parameters.yml files, the
     * generated host key, the .ssh folder and the download target.
     */
    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();

    @Test
    public void oracleConSidYPuerto() throws Exception
    {
        // nueva creates the database and loads the schema; the connection is closed at once, so
        // the only open connection is the one the helper under test makes.
        String base = "conexion" + System.nanoTime();
        BaseDatosPrueba.nueva(base).close();
        // The same database name goes both into DatosConexionBD and into the separate sid
        // argument, together with the shared test port.
        Connection con = ConexionBD.obtenerConexionBaseOracle(new DatosConexionBD("localhost", base, "DB_COMERCIAL", "comercial"),
                                                              base, BaseDatosPrueba.PUERTO);
        assertEquals("1", BaseDatosPrueba.valor(con, "SELECT 1 FROM DUAL"));
        con.close();
    }

    /** A database_dsn in host:port:sid form keeps its colons and wins over database_name. */
    @Test
    public void dsnConDosPuntos() throws Exception
    {
        String base = "dsn" + System.nanoTime();
        BaseDatosPrueba.nueva(base).close();
        // The file is first written with database_name set to a database that does not exist
        // ("otra"). The database_dsn line is then appended (FileWriter in append mode), so a count
        // of 0 from INFO_PUNTO can only come through the dsn.
        BaseDatosPrueba.parametros(carpeta.getRoot(), "otra", false);
        PrintWriter yml = new PrintWriter(new FileWriter(new File(carpeta.getRoot(), "parameters.yml"), true));
        yml.println("    database_dsn: localhost:" + BaseDatosPrueba.PUERTO + ":" + base);
        yml.close();
        Connection con = ConexionBDplus.obtenerConexionBaseOracleTelcos("comercial", "localhost", new File(carpeta.getRoot(), "parameters.yml").getPath());
        assertEquals("0", BaseDatosPrueba.valor(con, "SELECT COUNT(*) FROM INFO_PUNTO"));
        con.close();
    }

    @Test
    public void mySqlEnAmbasClasesYClaveErrada() throws Exception
    {
        // Both classes connect with the same settings and must both land in the telcos_prueba
        // database.
        Connection[] conexiones = {ConexionBD.obtenerConexionBaseMySql(MYSQL), ConexionBDplus.obtenerConexionBaseMySql(MYSQL)};
        for (Connection con : conexiones)
        {
            assertEquals("telcos_prueba", BaseDatosPrueba.valor(con, "SELECT DATABASE()"));
            con.close();
        }
        try
        {
            // Same account with a wrong password. Only an SQLException whose message contains
            // "Access denied" passes; any other SQLException, such as no server listening, fails
            // the assertion.
            ConexionBDplus.obtenerConexionBaseMySql(new DatosConexionBD("localhost", "telcos_prueba", "telcos_prueba", "errada"));
            fail("conecto con clave errada");
        }
        catch (SQLException e)
        {
            assertTrue(e.getMessage(), e.getMessage().contains("Access denied"));
        }
    }

    /** An SCP server on port 22 (as the code expects), its host key in known_hosts under a test user.home. */
    @Test
    public void scpDescargaBorradoYArchivoPresente() throws Exception
    {
        // Counts password checks. The authenticator increments it before comparing anything, so
        // every login attempt is counted, successful or not.
        AtomicInteger ingresos = new AtomicInteger();
        SshServer servidor = SshServer.setUpDefaultServer();
        servidor.setHost("localhost");
        servidor.setPort(22);
        servidor.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(new File(carpeta.getRoot(), "host.key").toPath()));
        servidor.setPasswordAuthenticator((usuario, clave, sesion) -> ingresos.incrementAndGet() > 0 && "prueba".equals(usuario) && "secreta".equals(clave));
        servidor.setCommandFactory(new ScpCommandFactory());
        servidor.start();
        String home = System.getProperty("user.home");
        try
        {
            File ssh = carpeta.newFolder(".ssh");
            PrintWriter conocidos = new PrintWriter(new File(ssh, "known_hosts"), "UTF-8");
            // A known_hosts line holds the host name and then the server's public key in OpenSSH
            // text form, taken from the key pair the provider generated into host.key.
            conocidos.println("localhost " + PublicKeyEntry.toString(servidor.getKeyPairProvider().loadKeys(null).iterator().next().getPublic()));
            conocidos.close();
            // Set only after known_hosts is written; the finally block puts back the value saved
            // above.
            System.setProperty("user.home", carpeta.getRoot().getPath());

            File origen = carpeta.newFile("parameters.yml");
            Files.write(origen.toPath(), "database_host: localhost\n".getBytes("UTF-8"));
            File destino = carpeta.newFolder("tmp");
            // The downloaded file keeps its name, so the content check reads
            // destino/parameters.yml.
            assertTrue(ConexionBDplus.descargarArchivo("prueba", "secreta", "localhost", origen.getPath(), destino.getPath()));
            assertEquals("database_host: localhost\n", new String(Files.readAllBytes(new File(destino, "parameters.yml").toPath()), "UTF-8"));

            // parameters.yml already there: no SSH login is tried
            String base = "scp" + System.nanoTime();
            BaseDatosPrueba.nueva(base).close();
            // Overwrites the downloaded copy with a parameters.yml that points at the new
            // database.
            BaseDatosPrueba.parametros(destino, base, false);
            // Reset after the download, so any SSH login during the connection below would leave a
            // non-zero count.
            ingresos.set(0);
            Connection con = ConexionBDplus.obtenerConexionBaseOracleTelcos("comercial", "localhost", new File(destino, "parameters.yml").getPath());
            assertEquals(0, ingresos.get());

            // closing deletes the copy that scripts mode keeps
            File copia = new File("/home/scripts-telcos/tmp/parameters.yml");
            copia.getParentFile().mkdirs();
            Files.copy(origen.toPath(), copia.toPath());
            ConexionBDplus.cerrarConexion(con);
            assertTrue(con.isClosed());
            // Polls at most 50 times at 100 ms each, five seconds in all, so the deletion may
            // finish after cerrarConexion returns.
            for (int i = 0; i < 50 && copia.exists(); i++)
            {
                Thread.sleep(100);
            }
            assertFalse(copia.exists());
        }
        finally
        {
            System.setProperty("user.home", home);
            servidor.stop();
        }
    }
}
