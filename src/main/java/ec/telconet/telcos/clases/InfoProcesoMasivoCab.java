/*
 * Holds one header row of the INFO_PROCESO_MASIVO_CAB table and writes it to the database over a
 * JDBC connection. Callers fill the fields through the setters and then call insertar. insertar
 * first draws a new key from the SEQ_INFO_PROCESO_MASIVO_CAB sequence through incrementa_secuencia
 * and stores it on the object. It then builds one INSERT statement as text, with every value
 * written into the SQL, and runs it. Each call consumes one sequence value, even when the insert
 * itself fails.
 */
package ec.telconet.telcos.clases;

public class InfoProcesoMasivoCab 
{
    int IdProcesoMasivoCab;
    String tipoProceso;
    int empresaId;
    int cantidadPuntos;
    int cantidadServicios;
    /**
     * valorDeuda is the only boxed numeric field, so it can be null; insertar writes it unquoted,
     * so a null becomes the bare SQL keyword null and the column gets SQL NULL.
     */
    Double valorDeuda;
    String estado;
    /**
     * The creation date is kept as text because insertar hands it to Oracle's to_date with the
     * pattern yyyy/mm/dd HH24:MI:SS, so the string must follow that pattern or the insert fails.
     */
    String feCreacion;
    /**
     * feUltMod and usrUltMod, like the other fields, have a getter and setter, but insertar writes
     * neither column.
     */
    String feUltMod;
    String usrCreacion;
    String usrUltMod;
    String ipCreacion;

    public int getIdProcesoMasivoCab() 
    {
        return IdProcesoMasivoCab;
    }

    public void setIdProcesoMasivoCab(int IdProcesoMasivoCab) 
    {
        this.IdProcesoMasivoCab = IdProcesoMasivoCab;
    }

    public String getTipoProceso() 
    {
        return tipoProceso;
    }

    public void setTipoProceso(String dato) 
    {
        this.tipoProceso = dato;
    }

    public int getEmpresaId() 
    {
        return empresaId;
    }

    public void setEmpresaId(int empresaId) 
    {
        this.empresaId = empresaId;
    }

    public int getCantidadPuntos() 
    {
        return cantidadPuntos;
    }

    public void setCantidadPuntos(int cantidadPuntos) 
    {
        this.cantidadPuntos = cantidadPuntos;
    }

    public int getCantidadServicios() 
    {
        return cantidadServicios;
    }

    public void setCantidadServicios(int cantidadServicios) 
    {
        this.cantidadServicios = cantidadServicios;
    }

    public Double getValorDeuda() 
    {
        return valorDeuda;
    }

    public void setValorDeuda(Double valorDeuda) 
    {
        this.valorDeuda = valorDeuda;
    }

    public String getEstado() 
    {
        return estado;
    }

    public void setEstado(String dato ) 
    {
        this.estado = dato;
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

    public void setUsrCreacion(String dato) 
    {
        this.usrCreacion = dato;
    }

    public String getIpCreacion() 
    {
        return ipCreacion;
    }

    public void setIpCreacion(String dato) 
    {
        this.ipCreacion = dato;
    }
    
    public String getFeUltMod() 
    {
        return feUltMod;
    }

    public void setFeUltMod(String dato) 
    {
        this.feUltMod = dato;
    }

    public String getUsrUltMod() 
    {
        return usrUltMod;
    }

    public void setUsrUltMod(String dato) 
    {
        this.usrUltMod = dato;
    }

    // Duplica las comillas simples para que el valor no cierre el literal SQL
    private static String escapar(String dato)
    {
        // String.valueOf turns a null argument into the four letters null, so a null text field is
        // stored as the literal 'null' rather than SQL NULL; a'b becomes a''b.
        return String.valueOf(dato).replace("'", "''");
    }
        
    public static int incrementa_secuencia(java.sql.Connection con) throws Exception
    {
    // The result stays 0 if the query returns no row; the loop keeps the last row read, and a
    // select from DUAL yields a single row.
    int auto_id = 0;
    String sql = "SELECT SEQ_INFO_PROCESO_MASIVO_CAB.NEXTVAL FROM DUAL";
    java.sql.PreparedStatement stmt = con.prepareStatement(sql);
    java.sql.ResultSet rset = stmt.executeQuery();
    while (rset.next())
      auto_id = rset.getInt(1);
    rset.close(); stmt.close();
    
    return auto_id;
    }
    public void insertar(java.sql.Connection con) throws Exception
    {
        // The key is drawn and stored on the object before the SQL is built, so the value written
        // to ID_PROCESO_MASIVO_CAB is the one getIdProcesoMasivoCab returns afterwards, and a
        // caller can read it once insertar returns.
        int secuencia = incrementa_secuencia(con);
        this.setIdProcesoMasivoCab(secuencia);
        String campos = "";
        String valores = "";
        
        // Each line appends a column name and its value in the same position, so the column list
        // and the value list must stay in step; numbers go in bare, text goes inside single quotes
        // after escapar.
        campos += "ID_PROCESO_MASIVO_CAB,"; valores += this.getIdProcesoMasivoCab() + ",";
        campos += "TIPO_PROCESO,"; valores += "'" + escapar(this.getTipoProceso()) + "',";
        campos += "EMPRESA_ID,"; valores += this.getEmpresaId() + ",";
        campos += "CANTIDAD_PUNTOS,"; valores += this.getCantidadPuntos() + ",";
        campos += "CANTIDAD_SERVICIOS,"; valores += this.getCantidadServicios() + ",";
        campos += "VALOR_DEUDA,"; valores += this.getValorDeuda() + ",";
        campos += "ESTADO,"; valores += "'" + escapar(this.getEstado()) + "',";
        campos += "FE_CREACION,"; valores += "to_date('" + escapar(this.getFeCreacion()) + "','yyyy/mm/dd HH24:MI:SS')" + ",";
        campos += "USR_CREACION,"; valores += "'" + escapar(this.getUsrCreacion()) + "',";
        // IP_CREACION is the only entry without a trailing comma, so it must remain the last pair
        // or the statement ends with a dangling comma.
        campos += "IP_CREACION"; valores += "'" + escapar(this.getIpCreacion()) + "'";
              
        String sql = "insert into INFO_PROCESO_MASIVO_CAB(" + campos + ")values(" + valores + ")";
        // The complete statement, including every value, is written to standard output.
        System.out.println(sql);
        // The statement has no bind parameters; all values are already embedded in the SQL text,
        // and the finally block closes the statement whether or not execute throws.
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
