/*
 * Represents a row of INFO_PAGO_HISTORIAL and inserts it. insertar takes the next
 * SEQ_INFO_PAGO_HISTORIAL value through incrementa_secuencia, stores it as the object's id, and
 * appends columns and values in step. Strings are bound as ? placeholders in append order, while
 * ids are written into the SQL text. The caller's Connection is used as given, and no commit is
 * issued here.
 */
package ec.telconet.telcos.clases;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class InfoPagoHistorial {

    private int id_pago_historial;
    private int pago_id;
    private int motivo_id;
    private String observacion;
    /**
     * Text parsed by insertar with to_date and the pattern 'yyyy/mm/dd HH24:MI:SS'.
     */
    private String fe_creacion;
    private String usr_creacion;
    private String estado;
    

    public int getId_pago_historial() {
        return id_pago_historial;
    }

    public void setId_pago_historial(int id_pago_historial) {
        this.id_pago_historial = id_pago_historial;
    }

    public int getPago_id() {
        return pago_id;
    }

    public void setPago_id(int pago_id) {
        this.pago_id = pago_id;
    }

    public int getMotivo_id() {
        return motivo_id;
    }

    public void setMotivo_id(int motivo_id) {
        this.motivo_id = motivo_id;
    }

    public String getObservacion() {
        return observacion;
    }

    public void setObservacion(String observacion) {
        this.observacion = observacion;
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

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    

    public void insertar(Connection con) throws Exception {


        // The sequence value replaces any id set earlier, so the object ends up holding the
        // inserted row's id.
        int secuencia = incrementa_secuencia(con);

        this.setId_pago_historial(secuencia);

        List<String> parametros = new ArrayList<String>();

        String campos = "";
        String valores = "";


        campos = campos + "ID_PAGO_HISTORIAL,";
        valores = valores + this.getId_pago_historial() + ",";

        campos = campos + "PAGO_ID,";
        valores = valores + this.getPago_id() + ",";
        
        // OBSERVACION is always listed, even when null. It comes before MOTIVO_ID, and this
        // ordering is fine because each value follows its own column.
        campos = campos + "OBSERVACION,";
        valores = valores + "?,";
        parametros.add(this.getObservacion());
        
        // A motivo_id of 0 or less leaves MOTIVO_ID out of the insert.
        if (this.getMotivo_id() > 0) {
           campos = campos + "MOTIVO_ID,";
           valores = valores + this.getMotivo_id() + ","; 
        }

        campos = campos + "FE_CREACION,";
        valores = valores + "to_date(?,'yyyy/mm/dd HH24:MI:SS')" + ",";
        parametros.add(this.getFe_creacion());

        campos = campos + "ESTADO,";
        valores = valores + "?,";
        parametros.add(this.getEstado());
        
        // Last column, with no trailing comma, so it must stay at the end.
        campos = campos + "USR_CREACION";
        valores = valores + "?";
        parametros.add(this.getUsr_creacion());


        String sql = "insert into INFO_PAGO_HISTORIAL(" + campos + ")" + "values(" + valores + ")";

        System.out.println(sql);

        PreparedStatement pstm = con.prepareStatement(sql);

        // MOTIVO_ID is written inline, so four values always bind at positions 1 to 4:
        // observacion, fe_creacion, estado, usr_creacion.
        for (int i = 0; i < parametros.size(); i++) {
            pstm.setString(i + 1, parametros.get(i));
        }

        // The statement is closed in finally whether execute succeeds or throws.
        try {
            pstm.execute();
        } finally {
            pstm.close();
        }

    }

//funcion que incrementa secuencia

    public static int incrementa_secuencia(Connection con) throws Exception {

        // Stays 0 when the query returns no row.
        int auto_id = 0;

        String sql = "SELECT SEQ_INFO_PAGO_HISTORIAL.NEXTVAL FROM DUAL";

        PreparedStatement stmt = con.prepareStatement(sql);

        ResultSet rset = stmt.executeQuery();

        while (rset.next()) {
            auto_id = rset.getInt(1);

        }

        rset.close();

        stmt.close();

        return auto_id;

    }
}
