package ec.telconet.telcos.clases;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Holds one row of INFO_DEBITO_CAB, the header of a debit process. Only some fields are loaded by
 * consultaDebitoCab, and only some are written by each update method.
 */
public class InfoDebitoCab {
    
   private int idDebitoCab;
   private int debitoGeneralId;
   private int bancoTipoCuentaId;
   private double  valorTotal;
   private String estado;
   private String procesado;
   private String feCreacion;
   private String feUltMod;
   private String usrCreacion;
   private String usrUltMod;
   private int oficinaId;
   private int empresaId;
   private int procesoMasivoId;

    /** 
    * Metodo que retorna idDebitoCab 
    */
    public int getIdDebitoCab() {
        return idDebitoCab;
    }

    /** 
    * Metodo que setea idDebitoCab 
    */
    public void setIdDebitoCab(int idDebitoCab) {
        this.idDebitoCab = idDebitoCab;
    }

    /** 
    * Metodo que retorna debitoGeneralId 
    */
    public int getDebitoGeneralId() {
        return debitoGeneralId;
    }

    /** 
    * Metodo que setea debitoGeneralId 
    */
    public void setDebitoGeneralId(int debitoGeneralId) {
        this.debitoGeneralId = debitoGeneralId;
    }

    /** 
    * Metodo que retorna bancoTipoCuentaId 
    */
    public int getBancoTipoCuentaId() {
        return bancoTipoCuentaId;
    }

    /** 
    * Metodo que setea bancoTipoCuentaId 
    */
    public void setBancoTipoCuentaId(int bancoTipoCuentaId) {
        this.bancoTipoCuentaId = bancoTipoCuentaId;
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
    * Metodo que retorna procesado 
    */
    public String getProcesado() {
        return procesado;
    }

    /** 
    * Metodo que setea procesado 
    */
    public void setProcesado(String procesado) {
        this.procesado = procesado;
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
    * Metodo que retorna empresaId 
    */
    public int getEmpresaId() {
        return empresaId;
    }

    /** 
    * Metodo que setea empresaId 
    */
    public void setEmpresaId(int empresaId) {
        this.empresaId = empresaId;
    }

    /** 
    * Metodo que retorna procesoMasivoId 
    */
    public int getProcesoMasivoId() {
        return procesoMasivoId;
    }

    /** 
    * Metodo que setea procesoMasivoId 
    */
    public void setProcesoMasivoId(int procesoMasivoId) {
        this.procesoMasivoId = procesoMasivoId;
    }    

    /**
     * Metodo para consulta de cabecera de debitos
     * @param con
     */
    public void consultaDebitoCab(Connection con) throws Exception {
        PreparedStatement stmt = null;
        ResultSet rset = null;
        try{
            // idDebitoCab must be set beforehand, because it is the only filter. It is an int, so
            // it is joined straight into the SQL text.
            String sql= "SELECT * FROM INFO_DEBITO_CAB WHERE  id_debito_cab=" + this.getIdDebitoCab();

            stmt=con.prepareStatement(sql);
            rset= stmt.executeQuery();
            // The query filters on a single id, so at most one row is expected. procesado, the
            // audit fields, oficinaId, empresaId and procesoMasivoId are not loaded and keep
            // whatever they held before.
            while(rset.next()){
                this.setIdDebitoCab(rset.getInt("id_debito_cab"));
                this.setDebitoGeneralId(rset.getInt("debito_general_id"));
                this.setBancoTipoCuentaId(rset.getInt("banco_tipo_cuenta_id"));
                this.setValorTotal(rset.getDouble("valor_total"));
                this.setEstado(rset.getString("estado"));
            }
        } catch (Exception e) {
            // Errors are printed and passed on to the caller.
            e.printStackTrace();
            throw e;
        } finally {
            if (rset != null) rset.close();
            if (stmt != null) stmt.close();
        }
    }

      /**
       * Actualizo cabecera de proceso de debito
       * @param con
       * @throws Exception
       */
       public void update(Connection con) throws Exception {
           // The order of the placeholders is fixed and must match the setString indexes below: 1
           // procesado, 2 estado, 3 usr_ult_mod, 4 fe_ult_mod.
           String campos="";
           campos += " procesado=?, ";
           campos += " estado=?, ";
           campos += " usr_ult_mod=?, ";
           // feUltMod must be text in yyyy/mm/dd HH24:MI:SS form, for example 2020/01/31 14:05:00.
           // Any other form makes to_date fail and the exception goes to the caller.
           campos += " fe_ult_mod=to_date(?,'yyyy/mm/dd HH24:MI:SS') ";
           
            String sql="UPDATE INFO_DEBITO_CAB set " +  campos + " WHERE id_debito_cab=" + this.getIdDebitoCab();
            System.out.println(sql);
            PreparedStatement pstm = con.prepareStatement(sql);
            pstm.setString(1, this.getProcesado());
            pstm.setString(2, this.getEstado());
            pstm.setString(3, this.getUsrUltMod());
            pstm.setString(4, this.getFeUltMod());
            // No commit is done here. Whether the change is kept depends on the connection's
            // auto-commit setting or on the caller. An id with no matching row updates nothing and
            // raises no error.
            try {
                pstm.execute();
            } finally {
                pstm.close();
            }
        }
    
        /**
         *    Actualizo numero de proceso de debito masivo en cabecera de proceso de debito
         * @param con
         * @throws Exception
         */
        public void updateProcesoMasivoId(Connection con) throws Exception{
           
            // Both values are ints joined into the SQL text. A procesoMasivoId of 0 that was never
            // set is still written as 0.
            String sql="UPDATE INFO_DEBITO_CAB set proceso_masivo_id=" + this.getProcesoMasivoId() 
                       + " WHERE id_debito_cab=" + this.getIdDebitoCab();
            System.out.println(sql);
            PreparedStatement pstm = con.prepareStatement(sql);
            try {
                pstm.execute();
            } finally {
                pstm.close();
            }
        }
    
    
}
