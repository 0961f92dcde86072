package ec.telconet.telcos.clases;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * Holds one row of INFO_DEBITO_DET, a single line of a debit process. Only update touches the
 * database.
 */
public class InfoDebitoDet {
   private int idDebitoDet;
   private int debitoCabId;
   private String numeroTarjetaCuenta;
   private int puntoId;
   private double valorTotal;
   private String estado;
   private String observacionRechazo;
   private String feCreacion;
   private String feUltMod;
   private String usrCreacion;
   private String usrUltMod;
   private String empresaId;
   private int oficinaId;
   private int personaEmpresaRolId;
   private String referencia;

    /** 
    * Metodo que retorna idDebitoDet 
    */
    public int getIdDebitoDet() {
        return idDebitoDet;
    }

    /** 
    * Metodo que setea idDebitoDet 
    */
    public void setIdDebitoDet(int idDebitoDet) {
        this.idDebitoDet = idDebitoDet;
    }

    /** 
    * Metodo que retorna debitoCabId 
    */
    public int getDebitoCabId() {
        return debitoCabId;
    }

    /** 
    * Metodo que setea debitoCabId 
    */
    public void setDebitoCabId(int debitoCabId) {
        this.debitoCabId = debitoCabId;
    }

    /** 
    * Metodo que retorna numeroTarjetaCuenta 
    */
    public String getNumeroTarjetaCuenta() {
        return numeroTarjetaCuenta;
    }

    /** 
    * Metodo que setea numeroTarjetaCuenta 
    */
    public void setNumeroTarjetaCuenta(String numeroTarjetaCuenta) {
        this.numeroTarjetaCuenta = numeroTarjetaCuenta;
    }

    /** 
    * Metodo que retorna puntoId 
    */
    public int getPuntoId() {
        return puntoId;
    }

    /** 
    * Metodo que setea puntoId 
    */
    public void setPuntoId(int puntoId) {
        this.puntoId = puntoId;
    }

    /** 
    * Metodo que retorna valorTotal 
    */
    public double getValorTotal() {
        return valorTotal;
    }

    /** 
    * Metodo que setea valorTotal 
    */
    public void setValorTotal(double valorTotal) {
        this.valorTotal = valorTotal;
    }

    /** 
    * Metodo que retorna estado 
    */
    public String getEstado() {
        return estado;
    }

    /** 
    * Metodo que setea estado 
    */
    public void setEstado(String estado) {
        this.estado = estado;
    }

    /** 
    * Metodo que retorna observacionRechazo 
    */
    public String getObservacionRechazo() {
        return observacionRechazo;
    }

    /** 
    * Metodo que setea observacionRechazo 
    */
    public void setObservacionRechazo(String observacionRechazo) {
        this.observacionRechazo = observacionRechazo;
    }

    /** 
    * Metodo que retorna feCreacion 
    */
    public String getFeCreacion() {
        return feCreacion;
    }

    /** 
    * Metodo que setea feCreacion 
    */
    public void setFeCreacion(String feCreacion) {
        this.feCreacion = feCreacion;
    }

    /** 
    * Metodo que retorna feUltMod 
    */
    public String getFeUltMod() {
        return feUltMod;
    }

    /** 
    * Metodo que setea feUltMod 
    */
    public void setFeUltMod(String feUltMod) {
        this.feUltMod = feUltMod;
    }

    /** 
    * Metodo que retorna usrCreacion 
    */
    public String getUsrCreacion() {
        return usrCreacion;
    }

    /** 
    * Metodo que setea usrCreacion 
    */
    public void setUsrCreacion(String usrCreacion) {
        this.usrCreacion = usrCreacion;
    }

    /** 
    * Metodo que retorna usrUltMod 
    */
    public String getUsrUltMod() {
        return usrUltMod;
    }

    /** 
    * Metodo que setea usrUltMod 
    */
    public void setUsrUltMod(String usrUltMod) {
        this.usrUltMod = usrUltMod;
    }




    /** 
    * Metodo que retorna empresaId 
    */
    public String getEmpresaId() {
        return empresaId;
    }

    /** 
    * Metodo que setea empresaId 
    */
    public void setEmpresaId(String empresaId) {
        this.empresaId = empresaId;
    }

    /** 
    * Metodo que retorna oficinaId 
    */
    public int getOficinaId() {
        return oficinaId;
    }

    /** 
    * Metodo que setea oficinaId 
    */
    public void setOficinaId(int oficinaId) {
        this.oficinaId = oficinaId;
    }

    /** 
    * Metodo que retorna personaEmpresaRolId 
    */
    public int getPersonaEmpresaRolId() {
        return personaEmpresaRolId;
    }

    /** 
    * Metodo que setea personaEmpresaRolId 
    */
    public void setPersonaEmpresaRolId(int personaEmpresaRolId) {
        this.personaEmpresaRolId = personaEmpresaRolId;
    }

    /** 
    * Metodo que retorna referencia 
    */
    public String getReferencia() {
        return referencia;
    }

    /** 
    * Metodo que setea referencia 
    */
    public void setReferencia(String referencia) {
        this.referencia = referencia;
    }


     /**
     * Actualiza detalle de proceso de debito
     * @param con
     * @throws Exception
     */
     public void update(Connection con) throws Exception {
            
            String campos="";
            campos += " estado=?, ";
            // observacion_rechazo is added only when it is non-null. A null therefore leaves the
            // stored value unchanged instead of clearing it.
            if (this.getObservacionRechazo() != null){
                campos += " observacion_rechazo=?, ";
            }
            campos += " usr_ult_mod=?, ";
            campos += " fe_ult_mod=to_date(?,'yyyy/mm/dd HH24:MI:SS') ";
           
            String sql="UPDATE INFO_DEBITO_DET set " +  campos + " WHERE id_debito_det=" + this.getIdDebitoDet();
            System.out.println(sql);
            // The SQL text and the parameter binding below must check the same null condition.
            // Otherwise the placeholder count and the indexes drift apart.
            PreparedStatement pstm = con.prepareStatement(sql);
            // la observacion de rechazo solo se envia cuando existe
            int indice = 1;
            // With an observation the indexes run 1 estado, 2 observacion, 3 usr, 4 fecha; without
            // one they run 1 estado, 2 usr, 3 fecha.
            pstm.setString(indice++, this.getEstado());
            if (this.getObservacionRechazo() != null){
                pstm.setString(indice++, this.getObservacionRechazo());
            }
            pstm.setString(indice++, this.getUsrUltMod());
            // feUltMod uses the format yyyy/mm/dd HH24:MI:SS. The last index is not incremented
            // because nothing follows it.
            pstm.setString(indice, this.getFeUltMod());
            // No commit is done here, and failures are passed on to the caller.
            try {
                pstm.execute();
            } finally {
                pstm.close();
            }
        }

}
