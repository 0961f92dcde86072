/*
 * Represents one row of INFO_DOCUMENTO_HISTORIAL as a settable bean and writes it with insertar.
 * insertar first takes the next SEQ_INFO_DOCUMENTO_HISTORIAL value through incrementa_secuencia
 * and stores it as the object's id. It then builds the column list and the values list side by
 * side. Numeric ids go into the SQL text directly, and strings are bound as ? placeholders in the
 * order they are appended. The caller's Connection is used as given, and no commit is issued here.
 */
package ec.telconet.telcos.clases;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class InfoDocumentoHistorial {

    private int idDocumentoHistorial;
    private int documentoId;
    private int motivoId;
    /**
     * Kept as text; insertar converts it with to_date and the pattern 'yyyy/mm/dd HH24:MI:SS', so
     * the string must follow that pattern.
     */
    private String feCreacion;
    private String usrCreacion;
    private String estado;     
    private String observacion;   

    public int getIdDocumentoHistorial() {
        return idDocumentoHistorial;
    }

    public void setIdDocumentoHistorial(int idDocumentoHistorial) {
        this.idDocumentoHistorial = idDocumentoHistorial;
    }

    public int getDocumentoId() {
        return documentoId;
    }

    public void setDocumentoId(int documentoId) {
        this.documentoId = documentoId;
    }

    public int getMotivoId() {
        return motivoId;
    }

    public void setMotivoId(int motivoId) {
        this.motivoId = motivoId;
    }

    public String getFeCreacion() {
        return feCreacion;
    }

    public void setFeCreacion(String feCreacion) {
        this.feCreacion = feCreacion;
    }

    public String getUsrCreacion() {
        return usrCreacion;
    }

    public void setUsrCreacion(String usrCreacion) {
        this.usrCreacion = usrCreacion;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getObservacion() {
        return observacion;
    }

    public void setObservacion(String observacion) {
        this.observacion = observacion;
    }

    public void insertar(Connection con) throws Exception {



        // The sequence value replaces any id set earlier, so the stored id always matches the
        // inserted row.
        int secuencia = incrementa_secuencia(con);

        this.setIdDocumentoHistorial(secuencia);

        // Holds one value per ? placeholder, in append order. Every branch that appends a ? must
        // add exactly one entry here, or the bind positions shift.
        List<String> parametros = new ArrayList<String>();

        String campos = "";
        String valores = "";


        // Each column and value is appended with a trailing comma. Only USR_CREACION, appended
        // last, has none, so it must stay at the end.
        campos = campos + "ID_DOCUMENTO_HISTORIAL,";
        valores = valores + this.getIdDocumentoHistorial() + ",";

        campos = campos + "DOCUMENTO_ID,";
        valores = valores + this.getDocumentoId() + ",";

        // A motivo_id of 0 or less means no reason, and the column is omitted.
        if (this.getMotivoId() > 0) {
            campos = campos + "MOTIVO_ID,";
            valores = valores + this.getMotivoId() + ",";
        }
        
        campos = campos + "ESTADO,";
        valores = valores + "?,";
        parametros.add(this.getEstado());
   
        campos = campos + "FE_CREACION,";
        valores = valores + "to_date(?,'yyyy/mm/dd HH24:MI:SS')" + ",";
        parametros.add(this.getFeCreacion());
        
        // A null observation leaves the OBSERVACION column out of the statement entirely.
        if (this.getObservacion() != null) {
            campos = campos + "OBSERVACION,";
            valores = valores + "?,";
            parametros.add(this.getObservacion());
        }
        
        campos = campos + "USR_CREACION";
        valores = valores + "?";
        parametros.add(this.getUsrCreacion());







        // Example: with motivoId 0 and observacion null, the columns are ID_DOCUMENTO_HISTORIAL,
        // DOCUMENTO_ID, ESTADO, FE_CREACION and USR_CREACION. Three values are bound: estado,
        // feCreacion and usrCreacion.
        String sql = "insert into INFO_DOCUMENTO_HISTORIAL(" + campos + ")" + "values(" + valores + ")";

        System.out.println(sql);

        PreparedStatement pstm = con.prepareStatement(sql);

        for (int i = 0; i < parametros.size(); i++) {
            pstm.setString(i + 1, parametros.get(i));
        }

        // The finally block closes the statement whether execute returns or throws.
        try {
            pstm.execute();
        } finally {
            pstm.close();
        }

    }

//funcion que incrementa secuencia

    public static int incrementa_secuencia(Connection con) throws Exception {

        // Stays 0 if the query yields no row, so a returned 0 signals that no sequence value was
        // read.
        int auto_id = 0;

        String sql = "SELECT SEQ_INFO_DOCUMENTO_HISTORIAL.NEXTVAL FROM DUAL";

        PreparedStatement stmt = con.prepareStatement(sql);

        ResultSet rset = stmt.executeQuery();

        // SELECT ... FROM DUAL returns a single row, so this loop reads the value once.
        while (rset.next()) {
            auto_id = rset.getInt(1);

        }

        rset.close();

        stmt.close();

        return auto_id;

    }
}
