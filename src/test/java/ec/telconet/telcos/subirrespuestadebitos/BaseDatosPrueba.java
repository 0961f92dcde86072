/*
 * Helpers shared by the test suites. They create a database with the schema from
 * /esquema_telcos.sql plus optional rows, write a parameters.yml that points at it, build a
 * one-sheet answer spreadsheet, and read a single value back with SQL. Databases are opened
 * through the Oracle thin form host:port:sid on localhost with the DB_FINANCIERO account.
 */
package ec.telconet.telcos.subirrespuestadebitos;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import oracle.jdbc.OracleDriver;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.h2.tools.RunScript;

/** A new database on the server behind the Oracle stand-in (localhost, port oracle.port or 1521). */
public class BaseDatosPrueba
{
    /**
     * Read once when the class loads; every URL and parameters.yml built here uses this port.
     */
    public static final String PUERTO = System.getProperty("oracle.port", "1521");

    public static Connection nueva(String base, String... filas) throws Exception
    {
        // Registered explicitly before getConnection so that DriverManager has a driver for the
        // jdbc:oracle:thin URL.
        DriverManager.registerDriver(new OracleDriver());
        Connection con = DriverManager.getConnection("jdbc:oracle:thin:@localhost:" + PUERTO + ":" + base, "DB_FINANCIERO", "financiero");
        // The schema script runs first, so the statements in filas can fill its tables. They then
        // run in the given order on one Statement.
        RunScript.execute(con, new InputStreamReader(BaseDatosPrueba.class.getResourceAsStream("/esquema_telcos.sql"), "UTF-8"));
        Statement stmt = con.createStatement();
        for (String fila : filas)
        {
            stmt.execute(fila);
        }
        stmt.close();
        return con;
    }

    /** parameters.yml for the three schemas; with dsn the connection goes through database_dsn. */
    public static void parametros(File dir, String base, boolean dsn) throws Exception
    {
        PrintWriter yml = new PrintWriter(new File(dir, "parameters.yml"), "UTF-8");
        // A top-level parameters key followed by indented host, quoted port and database name
        // entries.
        yml.println("parameters:\n    database_host: localhost\n    database_port: '" + PUERTO + "'\n    database_name: " + base);
        if (dsn)
        {
            yml.println("    database_dsn: (DESCRIPTION=(ADDRESS=(PROTOCOL=TCP)(HOST=localhost)(PORT=" + PUERTO
                    + "))(CONNECT_DATA=(SERVICE_NAME=" + base + ")))");
        }
        for (String esquema : new String[] {"comercial", "financiero", "infraestructura"})
        {
            // Each schema gets a user DB_<SCHEMA> whose password is the schema name, e.g.
            // user_comercial: DB_COMERCIAL and passwd_comercial: comercial.
            yml.println("    user_" + esquema + ": DB_" + esquema.toUpperCase() + "\n    passwd_" + esquema + ": " + esquema);
        }
        yml.close();
    }

    static void libro(File archivo, String[][] filas) throws Exception
    {
        // The extension picks the format: .xlsx gives an XSSF workbook and any other name the
        // binary HSSF format. Every cell is written as a string.
        Workbook libro = archivo.getName().endsWith(".xlsx") ? new XSSFWorkbook() : new HSSFWorkbook();
        org.apache.poi.ss.usermodel.Sheet hoja = libro.createSheet("Respuesta");
        for (int i = 0; i < filas.length; i++)
        {
            Row fila = hoja.createRow(i);
            for (int j = 0; j < filas[i].length; j++)
            {
                fila.createCell(j).setCellValue(filas[i][j]);
            }
        }
        FileOutputStream salida = new FileOutputStream(archivo);
        libro.write(salida);
        salida.close();
    }

    public static String valor(Connection con, String sql) throws Exception
    {
        Statement stmt = con.createStatement();
        ResultSet rset = stmt.executeQuery(sql);
        // Only the first column of the first row is read. An empty result gives null, and numero
        // then fails inside Double.parseDouble with NullPointerException.
        String dato = rset.next() ? rset.getString(1) : null;
        stmt.close();
        return dato;
    }

    public static double numero(Connection con, String sql) throws Exception
    {
        return Double.parseDouble(valor(con, sql));
    }
}
