/*
 * Represents a row of INFO_PAGO_CAB and adds static read helpers over payment details and
 * financial documents. insertar draws an id from SEQ_INFO_PAGO_CAB, stores it and inserts a fixed
 * column set. updateValorTotal rewrites only valor_total for the current id, so it needs getIdPago
 * set first, either by insertar or by the setter. The two static methods sum closed INFO_PAGO_DET
 * payments that reference an invoice, and the second also adds active credit notes tied to that
 * invoice. Every method uses the caller's Connection and issues no commit.
 */
package ec.telconet.telcos.clases;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class InfoPagoCab {

    private int ip_creacion;
    private int id_pago;
    private double valor_total;
    private String numero_pago;
    private int oficina_id;
    private int debito_det_id;
    private int recaudacion_id;
    private int punto_id;
    private String empresa_id;
    private String estado_pago;
    private String comentario_pago;
    /**
     * Text in 'yyyy/mm/dd HH24:MI:SS' form, which insertar parses with to_date.
     */
    private String fe_creacion;
    private String usr_creacion;
    private int tipo_documento_id;

    public int getIp_creacion() {
        return ip_creacion;
    }

    public void setIp_creacion(int ip_creacion) {
        this.ip_creacion = ip_creacion;
    }

    public int getIdPago() {
        return id_pago;
    }

    public void setIdPago(int id_pago) {
        this.id_pago = id_pago;
    }

    public double getValorTotal() {
        return valor_total;
    }

    public void setValorTotal(double valor_total) {
        this.valor_total = valor_total;
    }

    public String getNumeroPago() {
        return numero_pago;
    }

    public void setNumeroPago(String numero_pago) {
        this.numero_pago = numero_pago;
    }

    public int getOficinaId() {
        return oficina_id;
    }

    public void setOficinaId(int oficina_id) {
        this.oficina_id = oficina_id;
    }

    public int getDebitoDetId() {
        return debito_det_id;
    }

    public void setDebitoDetId(int debito_det_id) {
        this.debito_det_id = debito_det_id;
    }

    public int getRecaudacionId() {
        return recaudacion_id;
    }

    public void setRecaudacionId(int recaudacion_id) {
        this.recaudacion_id = recaudacion_id;
    }

    public int getPunto_id() {
        return punto_id;
    }

    public void setPunto_id(int punto_id) {
        this.punto_id = punto_id;
    }

    public String getEmpresa_id() {
        return empresa_id;
    }

    public void setEmpresa_id(String empresa_id) {
        this.empresa_id = empresa_id;
    }

    public String getEstado_pago() {
        return estado_pago;
    }

    public void setEstado_pago(String estado_pago) {
        this.estado_pago = estado_pago;
    }

    public String getComentario_pago() {
        return comentario_pago;
    }

    public void setComentario_pago(String comentario_pago) {
        this.comentario_pago = comentario_pago;
    }

    public String getFe_creacion() {
        return fe_creacion;
    }

    public void setFe_creacion(String fe_creacion) {
        this.fe_creacion = fe_creacion;
    }

    public String getUsr_creacion() {
        return usr_creacion;
    }

    public void setUsr_creacion(String usr_creacion) {
        this.usr_creacion = usr_creacion;
    }

    public int getTipo_documento_id() {
        return tipo_documento_id;
    }

    public void setTipo_documento_id(int tipo_documento_id) {
        this.tipo_documento_id = tipo_documento_id;
    }

    public void insertar(Connection con) throws Exception {



        // The id comes from the sequence before any SQL is built and overwrites any value set
        // earlier through setIdPago.
        int secuencia = incrementa_secuencia(con);

        this.setIdPago(secuencia);

        // Bound values in placeholder order. Only string columns go through here; numeric ones are
        // written straight into the SQL text.
        List<String> parametros = new ArrayList<String>();

        String campos = "";
        String valores = "";


        campos = campos + "ID_PAGO,";
        valores = valores + this.getIdPago() + ",";

        campos = campos + "VALOR_TOTAL,";
        // The double is appended through Java's default number-to-text conversion, so 12.5 appears
        // in the SQL as 12.5.
        valores = valores + this.getValorTotal() + ",";

        campos = campos + "NUMERO_PAGO,";
        valores = valores + "?,";
        parametros.add(this.getNumeroPago());

        campos = campos + "OFICINA_ID,";
        valores = valores + this.getOficinaId() + ",";

        campos = campos + "DEBITO_DET_ID,";
        valores = valores + this.getDebitoDetId() + ",";

        // PUNTO_ID is written inside single quotes, so a punto_id of 42 appears as '42' and the
        // database converts it to the column type. TIPO_DOCUMENTO_ID below is written the same
        // way.
        campos = campos + "PUNTO_ID,";
        valores = valores + "'" + this.getPunto_id() + "',";

        campos = campos + "EMPRESA_ID,";
        valores = valores + "?,";
        parametros.add(this.getEmpresa_id());

        campos = campos + "ESTADO_PAGO,";
        valores = valores + "?,";
        parametros.add(this.getEstado_pago());

        campos = campos + "FE_CREACION,";
        valores = valores + "to_date(?,'yyyy/mm/dd HH24:MI:SS')" + ",";
        parametros.add(this.getFe_creacion());

        // Unlike optional columns in the sibling classes, COMENTARIO_PAGO is always listed, so a
        // null comment is bound as-is rather than left out.
        campos = campos + "COMENTARIO_PAGO,";
        valores = valores + "?,";
        parametros.add(this.getComentario_pago());

        campos = campos + "TIPO_DOCUMENTO_ID,";
        valores = valores + "'" + this.getTipo_documento_id() + "',";

        // Last column, appended without a trailing comma; any new column must go before it.
        campos = campos + "USR_CREACION";
        valores = valores + "?";
        parametros.add(this.getUsr_creacion());







        String sql = "insert into INFO_PAGO_CAB(" + campos + ")" + "values(" + valores + ")";

        System.out.println(sql);

        PreparedStatement pstm = con.prepareStatement(sql);

        // The six placeholders bind in this order: NUMERO_PAGO, EMPRESA_ID, ESTADO_PAGO,
        // FE_CREACION, COMENTARIO_PAGO, USR_CREACION. Position i+1 matches list index i because
        // JDBC parameters start at 1.
        for (int i = 0; i < parametros.size(); i++) {
            pstm.setString(i + 1, parametros.get(i));
        }

        pstm.execute();



        pstm.close();

    }

//funcion que incrementa secuencia

    public static int incrementa_secuencia(Connection con) throws Exception {

        // Left at 0 if no row comes back.
        int auto_id = 0;

        String sql = "SELECT SEQ_INFO_PAGO_CAB.NEXTVAL FROM DUAL";

        PreparedStatement stmt = con.prepareStatement(sql);

        ResultSet rset = stmt.executeQuery();

        while (rset.next()) {
            auto_id = rset.getInt(1);

        }

        rset.close();

        stmt.close();

        return auto_id;

    }

    /**
     * Writes the current valor_total to the row whose id_pago equals getIdPago. Example: id 15 and
     * a total of 80.0 produce "UPDATE INFO_PAGO_CAB set  valor_total=80.0 WHERE id_pago=15". If no
     * row matches, the update affects zero rows and nothing reports it.
     */
    public void updateValorTotal(Connection con) throws Exception {



        String campos = "";

        campos = campos + " valor_total=" + this.getValorTotal();




        String sql = "UPDATE INFO_PAGO_CAB set " + campos + " WHERE id_pago=" + this.getIdPago();

        System.out.println(sql);

        PreparedStatement pstm = con.prepareStatement(sql);

        pstm.execute();



        pstm.close();

    }
    
    /**
     * Descripcion: Metodo para obtener el total de los pagos realizados por una factura especifica, 
     * incluyendo todas las formas de pago.
     * @param  Connection con
     * @param  int idFactura
     * @return Double total 
     */
    public static Double findTotalPagosPorFactura(Connection con,int idFactura) throws Exception {

        // Returned unchanged only if the query returns no row at all.
        Double total=0.0;



        // Only detail rows whose referencia_Id is the invoice and whose estado is 'Cerrado' count.
        // SUM over no matching rows yields a single NULL, which getDouble reads as 0, so an unpaid
        // invoice gives 0.0.
        String sql = "SELECT  sum(pd.valor_Pago) as total_pagos\n" +
                     " FROM \n" +
                     " Info_Pago_Det pd\n" +
                     " WHERE \n" +
                     " pd.referencia_Id="+idFactura+" AND pd.estado='Cerrado'";

        PreparedStatement stmt = con.prepareStatement(sql);

        ResultSet rset = stmt.executeQuery();

        while (rset.next()) {
            total = rset.getDouble(1);
        }

        rset.close();

        stmt.close();

        return total;

    }
    
    /**
     * Descripcion: Metodo para obtener el total de los pagos realizados por una factura especifica, 
     * incluyendo todas las formas de pago. Además suma las notas de Credito que se hayan creado para una factura  
     * @param  Connection con
     * @param  int idFactura
     * @return Double total 
     */
    public static Double obtieneTotalPagosMasNotasDeCreditoPorFactura(Connection con,int idFactura) throws Exception {

        // Payments and credit notes are summed separately and added at the end. Each part starts
        // at 0.0 so that a missing result still adds cleanly.
        Double total=0.0;
        Double totalPago=0.0;
        Double totalNc=0.0;



        // The same closed-payment sum as findTotalPagosPorFactura, with the invoice id and the
        // state bound as parameters.
        String sqlPagos ="SELECT  sum(pd.valor_pago) as total_pagos "
                       + "FROM INFO_PAGO_DET pd "
                       + "WHERE pd.referencia_id=? "
                       + "AND pd.estado=?";
        PreparedStatement stmtPago = con.prepareStatement(sqlPagos);
        stmtPago.setInt(1, idFactura);
        stmtPago.setString(2, "Cerrado");
        ResultSet rsetPago = stmtPago.executeQuery();
        
        
        
        // A self-join on INFO_DOCUMENTO_FINANCIERO_CAB: fac only fixes the invoice id, and the sum
        // covers nc rows whose referencia_documento_id points to it and whose
        // estado_impresion_fact is 'Activo'.
        String sqlNc = "SELECT sum(nc.valor_total) as total_nc\n" +
        " FROM \n" +
        " INFO_DOCUMENTO_FINANCIERO_CAB fac, \n" +
        " INFO_DOCUMENTO_FINANCIERO_CAB nc\n" +
        " WHERE\n" +
        " fac.id_documento=nc.referencia_documento_id AND \n" +
        " fac.id_documento=? AND nc.estado_impresion_fact=?";
        PreparedStatement stmtNc = con.prepareStatement(sqlNc);
        stmtNc.setInt(1, idFactura);
        stmtNc.setString(2, "Activo");
        ResultSet rsetNc = stmtNc.executeQuery();
        
        
        

        // Both result sets are open on the same connection before either is read. Each holds a
        // single SUM row, and a NULL sum reads as 0.
        while (rsetPago.next()) {
            totalPago = rsetPago.getDouble(1);           
        }
        
        while (rsetNc.next()) {
            totalNc = rsetNc.getDouble(1);           
        }
        
        // Example: closed payments of 60.0 and active credit notes of 40.0 give 100.0 for the
        // invoice.
        total = totalPago + totalNc;

        rsetPago.close();

        stmtPago.close();
        
        rsetNc.close();

        stmtNc.close();

        return total;

    }

}
