/*
 * Holds one detail row of INFO_PROCESO_MASIVO_DET, tying a point to a mass-process header, and
 * inserts it over JDBC. As with the header class, insertar first takes a new key from
 * SEQ_INFO_PROCESO_MASIVO_DET through incrementa_secuencia. It sets that key on the object and
 * then builds a single INSERT with every value embedded in the SQL text. Each call consumes a
 * sequence value whether or not the insert succeeds.
 */
package ec.telconet.telcos.clases;

public class InfoProcesoMasivoDet 
{
    int idProcesoMasivoDet;
    /**
     * procesoMasivoCabId is written as given, with no check in this class that a header row with
     * that key exists.
     */
    int procesoMasivoCabId;
    int puntoId;
    String estado;
    String feCreacion;
    String usrCreacion;
    String ipCreacion;
    String feUltMod;
    /**
     * feUltMod and usrUltMod are never written by insertar.
     */
    String usrUltMod;

    public int getIdProcesoMasivoDet() 
    {
        return idProcesoMasivoDet;
    }

    public void setIdProcesoMasivoDet(int idProcesoMasivoDet) 
    {
        this.idProcesoMasivoDet = idProcesoMasivoDet;
    }

    public int getProcesoMasivoCabId() 
    {
        return procesoMasivoCabId;
    }

    public void setProcesoMasivoCabId(int procesoMasivoCabId) 
    {
        this.procesoMasivoCabId = procesoMasivoCabId;
    }

    public int getPuntoId() 
    {
        return puntoId;
    }

    public void setPuntoId(int puntoId) 
    {
        this.puntoId = puntoId;
    }

    public String getEstado() 
    {
        return estado;
    }

    public void setEstado(String estado) 
    {
        this.estado = estado;
    }

    public String getFeCreacion() 
    {
        return feCreacion;
    }

    public void setFeCreacion(String dato) 
    {
        this.feCreacion = dato;
    }

    public String getUsrCreacion() 
    {
        return usrCreacion;
    }

    public void setUsrCreacion(String usrCreacion) 
    {
        this.usrCreacion = usrCreacion;
    }

    public String getIpCreacion() 
    {
        return ipCreacion;
    }

    public void setIpCreacion(String ipCreacion) 
    {
        this.ipCreacion = ipCreacion;
    }

    public String getFeUltMod() 
    {
        return feUltMod;
    }

    public void setFeUltMod(String feUltMod) 
    {
        this.feUltMod = feUltMod;
    }

    public String getUsrUltMod() 
    {
        return usrUltMod;
    }

    public void setUsrUltMod(String usrUltMod) 
    {
        this.usrUltMod = usrUltMod;
    }

    // Duplica las comillas simples para que el valor no cierre el literal SQL
    private static String escapar(String dato)
    {
        // A null value becomes the text null via String.valueOf, so a null estado or usuario is
        // stored as 'null'; each single quote is doubled, so a'b becomes a''b.
        return String.valueOf(dato).replace("'", "''");
    }
    
    public static int incrementa_secuencia(java.sql.Connection con) throws Exception
    {
    // This stays 0 when the query returns no row; otherwise it holds the last value read.
    int auto_id = 0;
    String sql = "SELECT SEQ_INFO_PROCESO_MASIVO_DET.NEXTVAL FROM DUAL";
    java.sql.PreparedStatement stmt = con.prepareStatement(sql);
    java.sql.ResultSet rset = stmt.executeQuery();
    while (rset.next())
      auto_id = rset.getInt(1);
    rset.close(); stmt.close();
    
    return auto_id;
    }
    
    public void insertar(java.sql.Connection con) throws Exception
    {
        // The key must be set on the object before the value list is built, because the first
        // value is read back through getIdProcesoMasivoDet.
        int secuencia = incrementa_secuencia(con);
        this.setIdProcesoMasivoDet(secuencia);
        String campos = "";
        String valores = "";
        
        campos += "ID_PROCESO_MASIVO_DET,"; valores += this.getIdProcesoMasivoDet() + ",";
        campos += "PROCESO_MASIVO_CAB_ID,"; valores += this.getProcesoMasivoCabId() + ",";
        campos += "PUNTO_ID,"; valores += this.getPuntoId() + ",";
        campos += "ESTADO,"; valores += "'" + escapar(this.getEstado()) + "',";
        // The creation date text is converted by to_date with the pattern yyyy/mm/dd HH24:MI:SS,
        // so it must match that pattern.
        campos += "FE_CREACION,"; valores += "to_date('" + escapar(this.getFeCreacion()) + "','yyyy/mm/dd HH24:MI:SS')" + ",";
        campos += "USR_CREACION,"; valores += "'" + escapar(this.getUsrCreacion()) + "',";
        // This entry carries no trailing comma, so it must stay last in both lists.
        campos += "IP_CREACION"; valores += "'" + escapar(this.getIpCreacion()) + "'";
              
        String sql = "insert into INFO_PROCESO_MASIVO_DET(" + campos + ")values(" + valores + ")";
        // The full statement with its values is written to standard output before it runs.
        System.out.println(sql);
        java.sql.PreparedStatement pstm = con.prepareStatement(sql);
        try
        {
            pstm.execute();
        }
        finally
        {
            pstm.close();
        }
    }
    
}
