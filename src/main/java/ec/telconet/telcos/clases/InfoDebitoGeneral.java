package ec.telconet.telcos.clases;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * Holds one row of INFO_DEBITO_GENERAL, the general record of a debit run. It has only two update
 * methods, one for estado and one for ejecutando.
 */
public class InfoDebitoGeneral {
    
    private int idDebitoGeneral;
    private int oficinaId;
    private String estado;
    private String feCreacion;
    private String usrCreacion;
    private String ipCreacion;
    private String archivo;
    private String ejecutando;

    /** 
    * Metodo que retorna idDebitoGeneral 
    */
    public int getIdDebitoGeneral() {
        return idDebitoGeneral;
    }

    /** 
    * Metodo que setea idDebitoGeneral 
    */
    public void setIdDebitoGeneral(int idDebitoGeneral) {
        this.idDebitoGeneral = idDebitoGeneral;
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
    * Metodo que retorna ipCreacion 
    */
    public String getIpCreacion() {
        return ipCreacion;
    }

    /** 
    * Metodo que setea ipCreacion 
    */
    public void setIpCreacion(String ipCreacion) {
        this.ipCreacion = ipCreacion;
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
    * Metodo que retorna ejecutando 
    */
    public String getEjecutando() {
        return ejecutando;
    }

    /** 
    * Metodo que setea ejecutando 
    */
    public void setEjecutando(String ejecutando) {
        this.ejecutando = ejecutando;
    }

    /**
     * Actualiza estado de proceso general de debito
     * @param con
     * @throws Exception
     */
    public void updateEstado(Connection con) throws Exception {
            
            String campos="";
           
            campos += " estado=? ";
            // The id is taken from idDebitoGeneral, unlike updateEjecutando, which takes the id as
            // an argument.
            String sql="UPDATE INFO_DEBITO_GENERAL set " +  campos + " WHERE id_debito_general=" + this.getIdDebitoGeneral();
            System.out.println(sql);
            PreparedStatement pstm = con.prepareStatement(sql);
            pstm.setString(1, this.getEstado());
            pstm.execute();
            pstm.close();
        }
    
     /**
     * Actualiza el indicador ejecutando del proceso general de debito
     * @param con
     * @param id
     * @throws Exception
     */
    public void updateEjecutando(Connection con, int id) throws Exception {
            String sqlUpdate = "UPDATE INFO_DEBITO_GENERAL SET ejecutando=? " 
                               + "WHERE id_debito_general=" + id;
            PreparedStatement pstm = con.prepareStatement(sqlUpdate);
            pstm.setString(1, this.getEjecutando());
            // The statement is not printed, and no commit is done here.
            pstm.execute();
            pstm.close();
        }
}
