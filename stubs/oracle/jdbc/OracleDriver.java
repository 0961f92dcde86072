/*
 * STAND-IN for Oracle's JDBC driver, which no public registry serves. It is not Oracle: it takes
 * the two thin URL forms this program builds, jdbc:oracle:thin:@host:port:sid and
 * jdbc:oracle:thin:@(DESCRIPTION=...(HOST=h)(PORT=p)...(SERVICE_NAME=s|SID=s)), and hands the
 * connection on to an H2 TCP server at that host and port, database = SID or service name, in
 * Oracle mode. Only TO_DATE is made lenient the way Oracle is; nothing else of Oracle is rebuilt.
 */
package oracle.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OracleDriver implements Driver
{
    private static final String PREFIJO = "jdbc:oracle:thin:@";
    private static final List<String> CAMPOS_FECHA = Arrays.asList("YYYY", "MM", "DD", "HH24", "MI", "SS");

    public Connection connect(String url, Properties info) throws SQLException
    {
        if (!acceptsURL(url))
        {
            return null;
        }
        String destino = url.substring(PREFIJO.length()).trim();
        String host;
        String puerto;
        String base;
        if (destino.startsWith("("))
        {
            host = valorDsn(destino, "HOST");
            puerto = valorDsn(destino, "PORT");
            base = valorDsn(destino, "SERVICE_NAME");
            if (base == null)
            {
                base = valorDsn(destino, "SID");
            }
        }
        else
        {
            String[] partes = destino.split(":");
            host = partes[0];
            puerto = partes.length == 3 ? partes[1] : null;
            base = partes.length == 3 ? partes[2] : null;
        }
        if (host == null || puerto == null || base == null)
        {
            throw new SQLException("URL de Oracle no soportada: " + url);
        }
        Connection con = DriverManager.getConnection("jdbc:h2:tcp://" + host + ":" + puerto + "/" + base
                + ";MODE=Oracle;BUILTIN_ALIAS_OVERRIDE=TRUE", info);
        Statement stmt = con.createStatement();
        stmt.execute("CREATE ALIAS IF NOT EXISTS TO_DATE FOR \"oracle.jdbc.OracleDriver.toDate\"");
        stmt.close();
        return con;
    }

    private static String valorDsn(String dsn, String clave)
    {
        Matcher m = Pattern.compile("\\(\\s*" + clave + "\\s*=\\s*([^)\\s]+)\\s*\\)", Pattern.CASE_INSENSITIVE).matcher(dsn);
        return m.find() ? m.group(1) : null;
    }

    /**
     * TO_DATE read as Oracle reads it: the numbers of the text fill the fields of the mask in
     * order, whatever separates them, so '2026-12-23' fits 'yyyy/mm/dd HH24:MI:SS'.
     */
    public static Timestamp toDate(String valor, String mascara)
    {
        if (valor == null || valor.trim().isEmpty())
        {
            return null;
        }
        String[] numeros = valor.trim().split("\\D+");
        String[] campos = mascara.toUpperCase().split("[^A-Z0-9]+");
        int[] fecha = {1, 1, 1, 0, 0, 0};
        for (int i = 0; i < campos.length && i < numeros.length; i++)
        {
            int posicion = CAMPOS_FECHA.indexOf(campos[i]);
            if (posicion >= 0 && !numeros[i].isEmpty())
            {
                fecha[posicion] = Integer.parseInt(numeros[i]);
            }
        }
        return Timestamp.valueOf(LocalDateTime.of(fecha[0], fecha[1], fecha[2], fecha[3], fecha[4], fecha[5]));
    }

    public boolean acceptsURL(String url)
    {
        return url != null && url.startsWith(PREFIJO);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
    {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion()
    {
        return 1;
    }

    public int getMinorVersion()
    {
        return 0;
    }

    public boolean jdbcCompliant()
    {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException
    {
        throw new SQLFeatureNotSupportedException();
    }
}
