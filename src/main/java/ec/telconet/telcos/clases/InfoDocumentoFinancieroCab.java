package ec.telconet.telcos.clases;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * Holds a few columns of INFO_DOCUMENTO_FINANCIERO_CAB. The fields use column-style names, while
 * the accessors use camel case.
 */
public class InfoDocumentoFinancieroCab {
    
    private int id_documento;
    private int punto_id;
    private double valor_total;
    private String numero_factura_sri;
    private String estado_impresion_fact;

    /**
     * Metodo que retorna estadoImpresionFact 
     * @return EstadoImpresionFact
     */
    public String getEstadoImpresionFact() {
        return estado_impresion_fact;
    }

    /** 
    * Metodo que setea estadoImpresionFact 
    */
    public void setEstadoImpresionFact(String estado_impresion_fact) {
        this.estado_impresion_fact = estado_impresion_fact;
    }
    
    /** 
    * Metodo que retorna idDocumento 
    */
    public int getIdDocumento() {
        return id_documento;
    }

    /** 
    * Metodo que setea idDocumento 
    */
    public void setIdDocumento(int id_documento) {
        this.id_documento = id_documento;
    }

    

    /** 
    * Metodo que retorna puntoId 
    */
    public int getPuntoId() {
        return punto_id;
    }

    /** 
    * Metodo que setea puntoId 
    */
    public void setPuntoId(int punto_id) {
        this.punto_id = punto_id;
    }

    /** 
    * Metodo que retorna valorTotal 
    */
    public double getValorTotal() {
        return valor_total;
    }

    /** 
    * Metodo que setea valorTotal 
    */
    public void setValorTotal(double valor_total) {
        this.valor_total = valor_total;
    }


    /** 
    * Metodo que retorna numeroFacturaSri 
    */
    public String getNumeroFacturaSri() {
        return numero_factura_sri;
    }

    /** 
    * Metodo que setea numeroFacturaSri 
    */
    public void setNumeroFacturaSri(String numero_factura_sri) {
        this.numero_factura_sri = numero_factura_sri;
    }
    
    /**
     * Actualiza estado de impresion de documento financiero
     * @param con
     * @throws Exception
     */
     public void updateEstadoImpresionFact(Connection con) throws Exception {
            
            String campos="";
            
            // Only estado_impresion_fact is written. A null value stores null.
            campos += " estado_impresion_fact=? ";
          
            // The row is chosen by id_documento, joined as text into the SQL. If the id was never
            // set it is 0, and only a row with that id would be touched.
            String sql="UPDATE INFO_DOCUMENTO_FINANCIERO_CAB set " +  campos + " WHERE id_documento=" + this.getIdDocumento();
            System.out.println(sql);
            PreparedStatement pstm = con.prepareStatement(sql);
            pstm.setString(1, this.getEstadoImpresionFact());
            // No commit is done here, and exceptions are passed on to the caller.
            pstm.execute();
            pstm.close();
        }
    
}
