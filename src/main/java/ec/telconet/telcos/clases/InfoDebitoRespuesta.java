/*
 * Holds one INFO_DEBITO_RESPUESTA row as a mutable bean and moves it between memory and the
 * database through a connection the caller supplies. idRespuestaDebito must be set first, because
 * both database methods use it as the row key. consultaDebitoRespuesta copies eight columns of
 * that row into the fields. update writes the state, creation date and user, bank account type id,
 * header id and not-found file name back to the same row. Neither method commits or closes the
 * connection.
 */
package ec.telconet.telcos.clases;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class InfoDebitoRespuesta {
    
   private int idRespuestaDebito;
   /**
    * Kept as text because update passes it through to_date with the mask 'yyyy/mm/dd hh24:mi:ss',
    * so it must hold a year/month/day date followed by a 24-hour time in that layout.
    */
   private String feCreacion;
   private String usrCreacion;
   /**
    * The getter and setter use a lowercase c, but the column they map to in both methods is
    * banco_tipo_cuenta_id.
    */
   private int bancoTipocuentaId;
   private String nombreBanco;
   private String nombreTipoCuenta;
   private String estado;
   private int debitoCabId;
   private String archivo;
   /**
    * consultaDebitoRespuesta fills this from archivo_no_encontrados, and update writes it back as
    * the fourth bound parameter.
    */
   private String archivoNoEncontrados;

    /** 
    * Metodo que retorna idRespuestaDebito 
    */
    public int getIdRespuestaDebito() {
        return idRespuestaDebito;
    }

    /** 
    * Metodo que setea idRespuestaDebito 
    */
    public void setIdRespuestaDebito(int idRespuestaDebito) {
        this.idRespuestaDebito = idRespuestaDebito;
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
    * Metodo que retorna bancoTipocuentaId 
    */
    public int getBancoTipocuentaId() {
        return bancoTipocuentaId;
    }

    /** 
    * Metodo que setea bancoTipocuentaId 
    */
    public void setBancoTipocuentaId(int bancoTipocuentaId) {
        this.bancoTipocuentaId = bancoTipocuentaId;
    }

    /** 
    * Metodo que retorna nombreBanco 
    */
    public String getNombreBanco() {
        return nombreBanco;
    }

    /** 
    * Metodo que setea nombreBanco 
    */
    public void setNombreBanco(String nombreBanco) {
        this.nombreBanco = nombreBanco;
    }

    /** 
    * Metodo que retorna nombreTipoCuenta 
    */
    public String getNombreTipoCuenta() {
        return nombreTipoCuenta;
    }

    /** 
    * Metodo que setea nombreTipoCuenta 
    */
    public void setNombreTipoCuenta(String nombreTipoCuenta) {
        this.nombreTipoCuenta = nombreTipoCuenta;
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
    * Metodo que retorna archivo 
    */
    public String getArchivo() {
        return archivo;
    }

    /** 
    * Metodo que setea archivo 
    */
    public void setArchivo(String archivo) {
        this.archivo = archivo;
    }

    /** 
    * Metodo que retorna archivoNoEncontrados 
    */
    public String getArchivoNoEncontrados() {
        return archivoNoEncontrados;
    }

    /** 
    * Metodo que setea archivoNoEncontrados 
    */
    public void setArchivoNoEncontrados(String archivoNoEncontrados) {
        this.archivoNoEncontrados = archivoNoEncontrados;
    }   
    
    
    /**
     * Consulta respuesta de proceso de debito
     * @param con
     */
    public void consultaDebitoRespuesta(Connection con) throws Exception {
        PreparedStatement stmt = null;
        ResultSet rset = null;
        try{
            // The key is an int, so the concatenated text holds only digits and an optional minus
            // sign.
            String sql= "SELECT * FROM INFO_DEBITO_RESPUESTA WHERE  id_respuesta_debito=" + this.getIdRespuestaDebito();

            stmt=con.prepareStatement(sql);
            rset= stmt.executeQuery();
            // If no row matches, the loop body never runs and every field keeps its earlier value.
            // If several rows match, the last row read wins.
            while(rset.next()){
                this.setIdRespuestaDebito(rset.getInt("id_respuesta_debito"));
                this.setArchivo(rset.getString("archivo"));
                this.setArchivoNoEncontrados(rset.getString("archivo_no_encontrados"));
                this.setBancoTipocuentaId(rset.getInt("banco_tipo_cuenta_id"));
                this.setDebitoCabId(rset.getInt("debito_cab_id"));
                this.setEstado(rset.getString("estado"));
                this.setNombreBanco(rset.getString("nombre_banco"));
                this.setNombreTipoCuenta(rset.getString("nombre_tipo_cuenta"));
            }
        } catch (Exception e) {
            // Errors are printed and passed on to the caller.
            e.printStackTrace();
            // The exception is rethrown after printing, and the finally block still runs, so the
            // caller sees the original failure after the resources are released.
            throw e;
        } finally {
            // The result set is closed before its statement. An exception thrown by either close
            // leaves this method in place of any earlier one.
            if (rset != null) rset.close();
            if (stmt != null) stmt.close();
        }
    }
    
    /**
     * Actualiza respuesta de proceso de debito
     * @param con
     * @throws Exception
     */
     public void update(Connection con) throws Exception {
         System.out.println("Actualizando datos de Respuesta de debito...");
         String campos="";
         campos += " estado=?, ";
         // The creation date and user are overwritten on every update, so the caller must set both
         // fields before calling update, even when only the state changes.
         campos+=" fe_creacion=to_date(?,'yyyy/mm/dd hh24:mi:ss'), " ;
         campos += " usr_creacion=?, ";
         // The two numeric ids are concatenated rather than bound, which leaves exactly four
         // placeholders in the statement.
         campos += " banco_tipo_cuenta_id=" + this.getBancoTipocuentaId() + ", ";
         campos += " debito_cab_id=" + this.getDebitoCabId() + ", ";
         campos += " archivo_no_encontrados=? ";
           
            // The affected-row count is not checked, so an id that matches no row changes nothing
            // and raises no error.
            String sql="UPDATE INFO_DEBITO_RESPUESTA set " +  campos + " WHERE id_respuesta_debito=" + this.getIdRespuestaDebito();
            System.out.println(sql);
            PreparedStatement pstm = con.prepareStatement(sql);
            // The bind order must follow the order of the placeholders in campos: 1 estado, 2
            // fe_creacion, 3 usr_creacion, 4 archivo_no_encontrados.
            pstm.setString(1, this.getEstado());
            pstm.setString(2, this.getFeCreacion());
            pstm.setString(3, this.getUsrCreacion());
            pstm.setString(4, this.getArchivoNoEncontrados());
            try {
                pstm.execute();
            } finally {
                // Closing in finally releases the statement even when execute throws.
                pstm.close();
            }
        }
    
}
