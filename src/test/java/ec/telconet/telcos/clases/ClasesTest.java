/*
 * Checks the table classes InfoPunto, InfoDocumentoHistorial, InfoDebitoCab, InfoDebitoRespuesta,
 * AdmiFormatoDebitoRespuesta and InfoPagoCab against a fresh database for each test.
 * BaseDatosPrueba creates that database, optionally with setup statements. Each test stores its
 * connection in the shared field so the @After method can close it. Every test therefore assigns
 * con as its first step.
 */
package ec.telconet.telcos.clases;

import static ec.telconet.telcos.subirrespuestadebitos.BaseDatosPrueba.numero;
import static ec.telconet.telcos.subirrespuestadebitos.BaseDatosPrueba.valor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;

import ec.telconet.telcos.subirrespuestadebitos.BaseDatosPrueba;
import org.junit.After;
import org.junit.Test;

public class ClasesTest
{
    private Connection con;

    @After
    public void cerrar() throws Exception
    {
        // Closing a connection that the test already closed, as consultasConConexionCerradaFallan
        // does, is a no-op under JDBC.
        con.close();
    }

    @Test
    public void puntoInsertadoConComillaYConsultado() throws Exception
    {
        // Restarting the sequence at 7 makes the id that insertar assigns known in advance.
        con = BaseDatosPrueba.nueva("punto" + System.nanoTime(), "ALTER SEQUENCE SEQ_INFO_PUNTO RESTART WITH 7");
        InfoPunto punto = new InfoPunto();
        punto.setDIRECCION("Av. O'Higgins");
        punto.setUSR_VENDEDOR("vendedor");
        punto.setESTADO("Activo");
        punto.setFE_CREACION("2026-12-24 10:00:00");
        punto.setLOGIN("cliente7");
        punto.setPERSONA_EMPRESA_ROL_ID(21);
        punto.setIP_CREACION("127.0.0.1");
        punto.setPASSWORD("clave-del-punto");
        // System.out is captured only while insertar runs and is restored in finally. The
        // assertion below can then show the password never reaches the console.
        PrintStream consola = System.out;
        ByteArrayOutputStream impreso = new ByteArrayOutputStream();
        System.setOut(new PrintStream(impreso, true));
        try
        {
            punto.insertar(con);
        }
        finally
        {
            System.setOut(consola);
        }
        assertFalse(impreso.toString(), impreso.toString().contains("clave-del-punto"));
        assertEquals(7, punto.getID_PUNTO());
        // TO_CHAR returns the full timestamp, so the text date must have been stored as a date
        // with its time kept. The apostrophe in the address must also survive the insert.
        assertEquals("Av. O'Higgins|cliente7|21|2026-12-24 10:00:00", valor(con,
                "SELECT DIRECCION || '|' || LOGIN || '|' || PERSONA_EMPRESA_ROL_ID || '|' || TO_CHAR(FE_CREACION, 'YYYY-MM-DD HH24:MI:SS') FROM INFO_PUNTO"));
        InfoPunto leido = punto.obtenerDatosPunto(con);
        assertEquals("7|Av. O'Higgins|cliente7|Activo|21|127.0.0.1", leido.getID_PUNTO() + "|" + leido.getDIRECCION() + "|" + leido.getLOGIN()
                + "|" + leido.getESTADO() + "|" + leido.getPERSONA_EMPRESA_ROL_ID() + "|" + leido.getIP_CREACION());
        // No row has id 8: obtenerDatosPunto then returns an object whose ID_PUNTO is 0, rather
        // than null or an exception.
        punto.setID_PUNTO(8);
        assertEquals(0, punto.obtenerDatosPunto(con).getID_PUNTO());
    }

    @Test
    public void historialDeDocumentoConMotivo() throws Exception
    {
        con = BaseDatosPrueba.nueva("historial" + System.nanoTime());
        InfoDocumentoHistorial historial = new InfoDocumentoHistorial();
        // The schema is loaded without document or motive rows, so ids 41 and 9 need no matching
        // rows for the insert to succeed.
        historial.setDocumentoId(41);
        historial.setMotivoId(9);
        historial.setEstado("Cerrado");
        historial.setFeCreacion("2026-12-24 10:00:00");
        historial.setUsrCreacion("jperez");
        historial.insertar(con);
        assertEquals("41|9|Cerrado", valor(con, "SELECT DOCUMENTO_ID || '|' || MOTIVO_ID || '|' || ESTADO FROM INFO_DOCUMENTO_HISTORIAL"));
    }

    /** A lookup whose query fails tells its caller instead of leaving the fields unset. */
    @Test
    public void consultasConConexionCerradaFallan() throws Exception
    {
        con = BaseDatosPrueba.nueva("consulta" + System.nanoTime());
        // Closed before use, so each lookup's query must throw SQLException; a lookup that
        // swallowed the error would reach fail.
        con.close();
        try
        {
            new InfoDebitoCab().consultaDebitoCab(con);
            fail("consultaDebitoCab");
        }
        catch (java.sql.SQLException e) { }
        try
        {
            new InfoDebitoRespuesta().consultaDebitoRespuesta(con);
            fail("consultaDebitoRespuesta");
        }
        catch (java.sql.SQLException e) { }
        try
        {
            new AdmiFormatoDebitoRespuesta().consultaFormatoRespuestaDebito(con);
            fail("consultaFormatoRespuestaDebito");
        }
        catch (java.sql.SQLException e) { }
    }

    /** Invoice 41: 10.00 closed and 5.00 pending paid, an active 20.00 credit note and an annulled 7.00 one. */
    @Test
    public void totalesDePagosYNotasDeCreditoYValorTotal() throws Exception
    {
        con = BaseDatosPrueba.nueva("pago" + System.nanoTime(),
                "INSERT INTO INFO_DOCUMENTO_FINANCIERO_CAB (ID_DOCUMENTO, VALOR_TOTAL, ESTADO_IMPRESION_FACT, REFERENCIA_DOCUMENTO_ID) "
                    + "VALUES (41, 100, 'Activo', NULL), (42, 20, 'Activo', 41), (43, 7, 'Anulado', 41)",
                "INSERT INTO INFO_PAGO_CAB (ID_PAGO, VALOR_TOTAL) VALUES (1, 99), (2, 15)",
                "INSERT INTO INFO_PAGO_DET (ID_PAGO_DET, PAGO_ID, REFERENCIA_ID, VALOR_PAGO, ESTADO) VALUES "
                    + "(1, 1, 41, 10, 'Cerrado'), (2, 2, 41, 5, 'Pendiente'), (3, 2, 99, 50, 'Cerrado')");
        assertEquals(10.0, InfoPagoCab.findTotalPagosPorFactura(con, 41), 0.001);
        // 10 paid plus the active 20 note 42 that references 41 gives 30. The annulled 7 note 43
        // is left out.
        assertEquals(30.0, InfoPagoCab.obtieneTotalPagosMasNotasDeCreditoPorFactura(con, 41), 0.001);
        // Nothing pays document 42 and no document references it, so the result is 0 rather than
        // null.
        assertEquals(0.0, InfoPagoCab.obtieneTotalPagosMasNotasDeCreditoPorFactura(con, 42), 0.001);

        InfoPagoCab pago = new InfoPagoCab();
        pago.setIdPago(1);
        pago.setValorTotal(10.0);
        // Only the row with id 1 changes: its 99 becomes 10, while payment 2 keeps 15.
        pago.updateValorTotal(con);
        assertEquals(10.0, numero(con, "SELECT VALOR_TOTAL FROM INFO_PAGO_CAB WHERE ID_PAGO = 1"), 0.001);
        assertEquals(15.0, numero(con, "SELECT VALOR_TOTAL FROM INFO_PAGO_CAB WHERE ID_PAGO = 2"), 0.001);
    }
}
