/*
 * Runs SubirRespuestaDebitos.leeArchivo end to end. Each test builds a fresh database from DATOS
 * plus its own rows and writes parameters.yml and a bank answer spreadsheet into a temporary
 * folder. It then runs the upload and checks the debit, invoice, payment, advance, history and
 * mass-process tables as well as the result workbook. A GreenMail SMTP rule receives mail only
 * when a test points mail.smtp.port at it. The @After method clears that property and closes the
 * connection. The variants cover XLS and XLSX input, connecting through database_dsn, matching on
 * a split account number, rejected states, undoing work on failure, and which puntos get queued
 * for reconnection.
 */
package ec.telconet.telcos.subirrespuestadebitos;

import static ec.telconet.telcos.subirrespuestadebitos.BaseDatosPrueba.numero;
import static ec.telconet.telcos.subirrespuestadebitos.BaseDatosPrueba.valor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.mail.internet.MimeMessage;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.ServerSetupTest;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SubirRespuestaDebitosTest
{
    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();

    /**
     * An in-process SMTP server on the test port; only correoAlUsuarioConDosDirecciones sets
     * mail.smtp.port so that mail reaches it.
     */
    @Rule
    public GreenMailRule correo = new GreenMailRule(ServerSetupTest.SMTP);

    /**
     * Set by ejecutar once the database exists. It stays null if ejecutar fails earlier, which is
     * why cerrar checks it.
     */
    private Connection con;

    /** Three clients with a pending debit line each: 30.00 for a 30.00 invoice, 50.00 for a 20.00 invoice, 15.00. */
    static final String[] DATOS = {
        "INSERT INTO INFO_EMPRESA_GRUPO VALUES ('10', 'MD')",
        "INSERT INTO ADMI_FORMA_CONTACTO VALUES (1, 'Correo Electronico')",
        "INSERT INTO INFO_PERSONA VALUES (1, '0900000001', 'jperez'), (11, '0911111111', NULL), (12, '0922222222', NULL), (13, '0933333333', NULL)",
        "INSERT INTO INFO_PERSONA_FORMA_CONTACTO VALUES (1, 1, 'jperez@telcos.local')",
        "INSERT INTO INFO_PERSONA_EMPRESA_ROL VALUES (21, 11), (22, 12), (23, 13)",
        "INSERT INTO INFO_PUNTO (ID_PUNTO, LOGIN, ESTADO, PERSONA_EMPRESA_ROL_ID) VALUES (31, 'cliente1', 'Activo', 21), (32, 'cliente2', 'Activo', 22)",
        "INSERT INTO ADMI_TIPO_DOCUMENTO_FINANCIERO VALUES (1, 'FAC'), (2, 'PAG'), (3, 'ANT'), (4, 'ANTS')",
        "INSERT INTO ADMI_FORMA_PAGO VALUES (1, 'DEB')",
        "INSERT INTO ADMI_NUMERACION VALUES ('PDEB', 1, '10', '001', '002', 1), ('ADEB', 1, '10', '001', '003', 1)",
        "INSERT INTO INFO_DOCUMENTO_FINANCIERO_CAB VALUES (41, 1, 31, '001-001-41', 30, 'Activo', NULL), (42, 1, 32, '001-001-42', 20, 'Activo', NULL)",
        "INSERT INTO INFO_DEBITO_GENERAL VALUES (1, 'Pendiente', 'N')",
        "INSERT INTO INFO_DEBITO_CAB (ID_DEBITO_CAB, DEBITO_GENERAL_ID, BANCO_TIPO_CUENTA_ID, VALOR_TOTAL, ESTADO) VALUES (100, 1, 5, 95, 'Pendiente')",
        "INSERT INTO INFO_DEBITO_DET (ID_DEBITO_DET, DEBITO_CAB_ID, PERSONA_EMPRESA_ROL_ID, VALOR_TOTAL, NUMERO_TARJETA_CUENTA, ESTADO) VALUES "
            + "(51, 100, 21, 30, '0001111', 'Pendiente'), (52, 100, 22, 50, '0002222', 'Pendiente'), (53, 100, 23, 15, '0003333', 'Pendiente')",
    };

    static final String[][] RESPUESTA = {
        {"IDENTIFICACION", "ESTADO", "DESCRIPCION", "CUENTA", "VALOR"},
        {"0911111111", "OK", "PROCESADO", "0001111", "30.00"},
        {"0922222222", "OK", "PROCESADO", "0002222", "50.00"},
        {"0933333333", "RC", "FONDOS INSUFICIENTES", "0003333", "15.00"},
        {"0999999999", "OK", "PROCESADO", "0009999", "12.00"},
    };

    /**
     * One active answer format whose 5 and '10' are the same values the debit header, the company
     * row and the leeArchivo call use, with OK as its success code.
     */
    static final String FORMATO_IDENTIFICACION =
        "INSERT INTO ADMI_FORMATO_DEBITO_RESPUESTA VALUES (1, 5, '10', 'Activo', 'IDENTIFICACION|VALOR', 0, 1, 2, 3, 4, 999, 'XLS', 1, 'OK', 'N', 0, NULL)";

    /** Loads the data and the bank file, then runs the program as main does for a lugarApp outside prod/local/scripts. */
    File ejecutar(String archivo, boolean dsn, String[][] respuesta, String... filas) throws Exception
    {
        // A new database for each call, named with nanoTime, so no rows carry over between tests.
        String base = "prueba" + System.nanoTime();
        List<String> todas = new ArrayList<String>(Arrays.asList(DATOS));
        todas.add("INSERT INTO INFO_DEBITO_RESPUESTA (ID_RESPUESTA_DEBITO, ARCHIVO, ESTADO) VALUES (200, '" + archivo + "', 'Pendiente')");
        // Test rows go after DATOS and answer row 200, so they can update or delete those rows, as
        // the reactivation tests do.
        todas.addAll(Arrays.asList(filas));
        con = BaseDatosPrueba.nueva(base, todas.toArray(new String[0]));
        File dir = carpeta.getRoot();
        BaseDatosPrueba.parametros(dir, base, dsn);
        BaseDatosPrueba.libro(new File(dir, archivo), respuesta);
        // The same folder, with a trailing separator, is passed for both paths at the end. The
        // input spreadsheet and the result workbook therefore sit side by side.
        String ruta = dir.getPath() + File.separator;
        // The strings 10, 100, 200 and 5 are ids present in DATOS and the answer row; changing one
        // here means changing the matching rows too.
        SubirRespuestaDebitos.leeArchivo("prueba", "localhost", "10", "1", "jperez", "100", "200", "2026-12-23", "ORD-1",
                                         "127.0.0.1", "5", ruta, ruta);
        return dir;
    }

    @After
    public void cerrar() throws Exception
    {
        // Cleared after every test so later mail sending falls back to the default port.
        System.clearProperty("mail.smtp.port");
        if (con != null)
        {
            con.close();
        }
    }

    void verificaRespuesta(File resultado) throws Exception
    {
        assertEquals("Procesado", valor(con, "SELECT ESTADO FROM INFO_DEBITO_DET WHERE ID_DEBITO_DET = 51"));
        assertEquals("Cerrado", valor(con, "SELECT ESTADO_IMPRESION_FACT FROM INFO_DOCUMENTO_FINANCIERO_CAB WHERE ID_DOCUMENTO = 41"));
        assertEquals(30.0, numero(con, "SELECT SUM(VALOR_PAGO) FROM INFO_PAGO_DET WHERE REFERENCIA_ID = 41 AND ESTADO = 'Cerrado'"), 0.001);
        // The expected number combines the 001 and 002 of the PDEB numbering row with its sequence
        // 1, padded to seven digits.
        assertEquals("001-002-0000001", valor(con, "SELECT NUMERO_PAGO FROM INFO_PAGO_CAB WHERE DEBITO_DET_ID = 51"));
        assertEquals(1.0, numero(con, "SELECT COUNT(*) FROM INFO_PAGO_HISTORIAL h, INFO_PAGO_CAB c WHERE h.PAGO_ID = c.ID_PAGO AND c.DEBITO_DET_ID = 51"), 0);
        assertEquals("Cerrado", valor(con, "SELECT ESTADO FROM INFO_DOCUMENTO_HISTORIAL WHERE DOCUMENTO_ID = 41"));
        // 50.00 against a 20.00 invoice: the invoice is closed and 30.00 stays as an advance of the punto
        assertEquals("Cerrado", valor(con, "SELECT ESTADO_IMPRESION_FACT FROM INFO_DOCUMENTO_FINANCIERO_CAB WHERE ID_DOCUMENTO = 42"));
        // Type 3 is ANT in ADMI_TIPO_DOCUMENTO_FINANCIERO. The advance is 50 paid minus the 20
        // invoice, 30, tied to punto 32 and left Pendiente.
        String anticipo = " FROM INFO_PAGO_CAB WHERE DEBITO_DET_ID = 52 AND TIPO_DOCUMENTO_ID = 3";
        assertEquals(30.0, numero(con, "SELECT VALOR_TOTAL" + anticipo), 0.001);
        assertEquals("32|Pendiente", valor(con, "SELECT PUNTO_ID || '|' || ESTADO_PAGO" + anticipo));
        assertEquals("Rechazado|FONDOS INSUFICIENTES", valor(con, "SELECT ESTADO || '|' || OBSERVACION_RECHAZO FROM INFO_DEBITO_DET WHERE ID_DEBITO_DET = 53"));
        assertEquals("Procesado|S", valor(con, "SELECT ESTADO || '|' || PROCESADO FROM INFO_DEBITO_CAB WHERE ID_DEBITO_CAB = 100"));
        // The answer row stores only the result file's name, not its folder.
        assertEquals(resultado.getName(), valor(con, "SELECT ARCHIVO_NO_ENCONTRADOS FROM INFO_DEBITO_RESPUESTA WHERE ID_RESPUESTA_DEBITO = 200"));
        HSSFWorkbook libro = new HSSFWorkbook(new FileInputStream(resultado));
        // Row 4 is the identification with no debit and row 1 is the first match; the verdict is
        // read from the last cell of each row.
        HSSFRow noEncontrada = libro.getSheetAt(0).getRow(4);
        assertEquals("DEBITO NO ENCONTRADO EN TELCOS", noEncontrada.getCell(noEncontrada.getLastCellNum() - 1).getStringCellValue());
        HSSFRow encontrada = libro.getSheetAt(0).getRow(1);
        assertEquals("DEBITO ENCONTRADO EN TELCOS", encontrada.getCell(encontrada.getLastCellNum() - 1).getStringCellValue());
    }

    @Test
    public void respuestaXls() throws Exception
    {
        File dir = ejecutar("resp.xls", false, RESPUESTA, FORMATO_IDENTIFICACION);
        // For resp.xls the result workbook is resp_resultado.xls in the same folder.
        verificaRespuesta(new File(dir, "resp_resultado.xls"));
        // no punto has a service In-Corte: the reconnection header is still created and linked
        assertEquals(0.0, numero(con, "SELECT c.CANTIDAD_PUNTOS FROM INFO_PROCESO_MASIVO_CAB c, INFO_DEBITO_CAB d "
                + "WHERE d.PROCESO_MASIVO_ID = c.ID_PROCESO_MASIVO_CAB AND d.ID_DEBITO_CAB = 100"), 0);
    }

    @Test
    public void respuestaXlsxPorDsn() throws Exception
    {
        File dir = ejecutar("resp.xlsx", true, RESPUESTA, FORMATO_IDENTIFICACION);
        // An .xlsx input still yields an .xls result, and this run connects through the
        // database_dsn entry.
        verificaRespuesta(new File(dir, "resp_resultado.xls"));
    }

    @Test
    public void buscaPorCuentaDividida() throws Exception
    {
        String[][] respuesta = {{"CUENTA", "ESTADO", "DESCRIPCION", "VALOR"}, {"CTA-0001111", "OK", "PROCESADO", "30.00"}};
        ejecutar("cuentas.xls", false, respuesta,
                 "INSERT INTO ADMI_FORMATO_DEBITO_RESPUESTA VALUES (1, 5, '10', 'Activo', 'CUENTA|VALOR', 999, 1, 2, 0, 3, 999, 'XLS', 1, 'OK', 'S', 1, '-')");
        assertEquals("Procesado", valor(con, "SELECT ESTADO FROM INFO_DEBITO_DET WHERE ID_DEBITO_DET = 51"));
        assertEquals("Cerrado", valor(con, "SELECT ESTADO_IMPRESION_FACT FROM INFO_DOCUMENTO_FINANCIERO_CAB WHERE ID_DOCUMENTO = 41"));
        assertEquals("Pendiente", valor(con, "SELECT ESTADO FROM INFO_DEBITO_DET WHERE ID_DEBITO_DET = 52"));
    }

    /** An empty state and one that is only part of the OK code are rejections. */
    @Test
    public void estadoVacioOParcialEsRechazo() throws Exception
    {
        String[][] respuesta = {RESPUESTA[0], {"0911111111", "", "SIN RESPUESTA", "0001111", "30.00"}, {"0922222222", "O", "OTRO", "0002222", "50.00"}};
        ejecutar("resp.xls", false, respuesta, FORMATO_IDENTIFICACION);
        assertEquals("Rechazado|Rechazado", valor(con, "SELECT LISTAGG(ESTADO, '|') FROM INFO_DEBITO_DET WHERE ID_DEBITO_DET IN (51, 52)"));
        assertEquals(0.0, numero(con, "SELECT COUNT(*) FROM INFO_PAGO_CAB"), 0);
    }

    /** The second account has no "-": the run fails, undoes the first row and no longer shows as running. */
    @Test
    public void falloDeshaceYDejaDeEjecutar() throws Exception
    {
        // The second account has no '-', so reading its split part throws
        // ArrayIndexOutOfBoundsException, which must reach this caller.
        String[][] respuesta = {{"CUENTA", "ESTADO", "DESCRIPCION", "VALOR"}, {"CTA-0001111", "OK", "PROCESADO", "30.00"}, {"0002222", "OK", "PROCESADO", "50.00"}};
        try
        {
            ejecutar("cuentas.xls", false, respuesta,
                     "INSERT INTO ADMI_FORMATO_DEBITO_RESPUESTA VALUES (1, 5, '10', 'Activo', 'CUENTA|VALOR', 999, 1, 2, 0, 3, 999, 'XLS', 1, 'OK', 'S', 1, '-')");
            fail("el fallo no llego al llamador");
        }
        catch (ArrayIndexOutOfBoundsException e) { }
        assertEquals("Pendiente|N", valor(con, "SELECT d.ESTADO || '|' || g.EJECUTANDO FROM INFO_DEBITO_DET d, INFO_DEBITO_GENERAL g WHERE d.ID_DEBITO_DET = 51"));
        assertEquals(0.0, numero(con, "SELECT COUNT(*) FROM INFO_PAGO_CAB"), 0);
    }

    @Test
    public void correoAlUsuarioConDosDirecciones() throws Exception
    {
        // Sends to the GreenMail port; cerrar clears the property afterwards.
        System.setProperty("mail.smtp.port", String.valueOf(ServerSetupTest.SMTP.getPort()));
        ejecutar("resp.xls", false, RESPUESTA, FORMATO_IDENTIFICACION,
                 "INSERT INTO INFO_PERSONA_FORMA_CONTACTO VALUES (1, 1, 'jp@otro.local')");
        MimeMessage[] recibidos = correo.getReceivedMessages();
        // GreenMail keeps one copy per recipient, so one message to two addresses arrives twice,
        // each copy listing both addresses in To.
        assertEquals(2, recibidos.length);
        for (MimeMessage recibido : recibidos)
        {
            assertEquals("Telcos+ : Subida de respuesta de debito", recibido.getSubject());
            assertEquals("jperez@telcos.local, jp@otro.local", recibido.getHeader("To", ", "));
        }
    }

    /**
     * Joins each queued detail with the mass-process header linked from debit header 100. It reads
     * punto|detail state|header state|count|process type.
     */
    static final String DETALLES_REACTIVACION = "SELECT d.PUNTO_ID || '|' || d.ESTADO || '|' || c.ESTADO || '|' || c.CANTIDAD_PUNTOS || '|' || c.TIPO_PROCESO "
        + "FROM INFO_PROCESO_MASIVO_DET d, INFO_PROCESO_MASIVO_CAB c, INFO_DEBITO_CAB deb "
        + "WHERE d.PROCESO_MASIVO_CAB_ID = c.ID_PROCESO_MASIVO_CAB AND deb.PROCESO_MASIVO_ID = c.ID_PROCESO_MASIVO_CAB AND deb.ID_DEBITO_CAB = 100";

    /** Runs the usual answer with extra rows; exactly one punto must be queued, as described. */
    void reactiva(String esperado, String... filas) throws Exception
    {
        // FORMATO_IDENTIFICACION first, then the test's own rows, all handed to ejecutar as extra
        // statements.
        List<String> todas = new ArrayList<String>(Arrays.asList(FORMATO_IDENTIFICACION));
        todas.addAll(Arrays.asList(filas));
        ejecutar("resp.xls", false, RESPUESTA, todas.toArray(new String[0]));
        assertEquals(esperado, valor(con, DETALLES_REACTIVACION));
        assertEquals(1.0, numero(con, "SELECT COUNT(*) FROM INFO_PROCESO_MASIVO_DET"), 0);
    }

    /** Both puntos are In-Corte; punto 32 still owes a 100.00 invoice after its 50.00, so only 31 is queued. */
    @Test
    public void reactivaSoloPuntoAlDiaEnCorte() throws Exception
    {
        // Punto 31 paid its 30 invoice in full. Punto 32's 20 and 100 invoices total 120 against
        // 50 paid, so only 31 is queued.
        reactiva("31|Pendiente|Pendiente|1|ReconectarCliente",
                 "INSERT INTO INFO_SERVICIO VALUES (61, 31, 'In-Corte'), (62, 32, 'In-Corte')",
                 "INSERT INTO INFO_DOCUMENTO_FINANCIERO_CAB VALUES (43, 1, 32, '001-001-43', 100, 'Activo', NULL)");
    }

    /** The user has no e-mail address: the reconnection is still queued. */
    @Test
    public void reactivaSinCorreoDelUsuario() throws Exception
    {
        // Deleting every contact row removes the user's address, yet the queue entry must still
        // appear.
        reactiva("31|Pendiente|Pendiente|1|ReconectarCliente", "DELETE FROM INFO_PERSONA_FORMA_CONTACTO",
                 "INSERT INTO INFO_SERVICIO VALUES (61, 31, 'In-Corte')");
    }

    /** Both puntos are paid up; 32 has no service In-Corte. A TTCO company queues as Activo. */
    @Test
    public void reactivaTtcoActivoSinPuntoSinCorte() throws Exception
    {
        // With prefix TTCO the detail and the header are created Activo instead of Pendiente.
        // Punto 32's only service is Activo, so only 31 is queued.
        reactiva("31|Activo|Activo|1|ReconectarCliente",
                 "UPDATE INFO_EMPRESA_GRUPO SET PREFIJO = 'TTCO'",
                 "INSERT INTO INFO_SERVICIO VALUES (61, 31, 'In-Corte'), (62, 32, 'Activo')");
    }
}
