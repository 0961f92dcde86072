/*
 * Holds one row of INFO_PUNTO and moves it to and from the database over JDBC. insertar takes a
 * new key from SEQ_INFO_PUNTO through incrementa_secuencia and stores it in ID_PUNTO. It then
 * builds an INSERT whose column list depends on the data: some columns are always written, and
 * others are added only when their field is set. obtenerDatosPunto goes the other way, using this
 * object's ID_PUNTO to read the row into a new instance. Several fields, such as TIPO_CUENTA and
 * RUTA_CROQUIS, are neither inserted nor loaded.
 */
package ec.telconet.telcos.clases;

public class InfoPunto
{ 
    private int ID_PUNTO;
    private int PUNTO_COBERTURA_ID;
    private int TIPO_NEGOCIO_ID;
    private int TIPO_UBICACION_ID;
    private int SECTOR_ID;
    private String DIRECCION;
    private String DESCRIPCION_PUNTO;
    /**
     * LONGITUD and LATITUD are primitive doubles, so they are never null; an unset value is 0.0
     * and insertar always writes it.
     */
    private double LONGITUD;
    private String RUTA_CROQUIS;
    private String USR_VENDEDOR;
    private String ESTADO;
    private String FE_CREACION;
    private String FE_ULT_MOD;
    private String USR_CREACION;
    private String USR_ULT_MOD;
    private String IP_CREACION;
    private double LATITUD;
    private String LOGIN;
    private String PASSWORD; 
    private String OBSERVACION;
    private int PERSONA_EMPRESA_ROL_ID;
    /**
     * TIPO_CUENTA, ARCHIVO_DIGITAL, RUTA_CROQUIS, DESCRIPCION_PUNTO, FE_ULT_MOD and USR_ULT_MOD
     * are carried by the bean only; neither insertar nor obtenerDatosPunto touches their columns.
     */
    private String TIPO_CUENTA;
    private String ARCHIVO_DIGITAL;
    private String NOMBRE_PUNTO;

    public String getTIPO_CUENTA() {
        return TIPO_CUENTA;
    }

    public void setTIPO_CUENTA(String TIPO_CUENTA) {
        this.TIPO_CUENTA = TIPO_CUENTA;
    }

    public String getARCHIVO_DIGITAL() {
        return ARCHIVO_DIGITAL;
    }

    public void setARCHIVO_DIGITAL(String ARCHIVO_DIGITAL) {
        this.ARCHIVO_DIGITAL = ARCHIVO_DIGITAL;
    }
    

    public int getID_PUNTO() {
        return ID_PUNTO;
    }

    public String getNOMBRE_PUNTO() {
        return NOMBRE_PUNTO;
    }

    public void setNOMBRE_PUNTO(String NOMBRE_PUNTO) {
        this.NOMBRE_PUNTO = NOMBRE_PUNTO;
    }

  
    public void setID_PUNTO(int ID_PUNTO) {
        this.ID_PUNTO = ID_PUNTO;
    }

    public int getPUNTO_COBERTURA_ID() {
        return PUNTO_COBERTURA_ID;
    }

    public void setPUNTO_COBERTURA_ID(int PUNTO_COBERTURA_ID) {
        this.PUNTO_COBERTURA_ID = PUNTO_COBERTURA_ID;
    }

    public int getTIPO_NEGOCIO_ID() {
        return TIPO_NEGOCIO_ID;
    }

    public void setTIPO_NEGOCIO_ID(int TIPO_NEGOCIO_ID) {
        this.TIPO_NEGOCIO_ID = TIPO_NEGOCIO_ID;
    }

    public int getTIPO_UBICACION_ID() {
        return TIPO_UBICACION_ID;
    }

    public void setTIPO_UBICACION_ID(int TIPO_UBICACION_ID) {
        this.TIPO_UBICACION_ID = TIPO_UBICACION_ID;
    }

    public int getSECTOR_ID() {
        return SECTOR_ID;
    }

    public void setSECTOR_ID(int SECTOR_ID) {
        this.SECTOR_ID = SECTOR_ID;
    }

    public String getDIRECCION() {
        return DIRECCION;
    }

    public void setDIRECCION(String DIRECCION) {
        this.DIRECCION = DIRECCION;
    }

    public String getDESCRIPCION_PUNTO() {
        return DESCRIPCION_PUNTO;
    }

    public void setDESCRIPCION_PUNTO(String DESCRIPCION_PUNTO) {
        this.DESCRIPCION_PUNTO = DESCRIPCION_PUNTO;
    }

    public double getLONGITUD() {
        return LONGITUD;
    }

    public void setLONGITUD(double LONGITUD) {
        this.LONGITUD = LONGITUD;
    }

    public String getRUTA_CROQUIS() {
        return RUTA_CROQUIS;
    }

    public void setRUTA_CROQUIS(String RUTA_CROQUIS) {
        this.RUTA_CROQUIS = RUTA_CROQUIS;
    }

    public String getUSR_VENDEDOR() {
        return USR_VENDEDOR;
    }

    public void setUSR_VENDEDOR(String USR_VENDEDOR) {
        this.USR_VENDEDOR = USR_VENDEDOR;
    }

    public String getESTADO() {
        return ESTADO;
    }

    public void setESTADO(String ESTADO) {
        this.ESTADO = ESTADO;
    }

    public String getFE_CREACION() {
        return FE_CREACION;
    }

    public void setFE_CREACION(String FE_CREACION) {
        this.FE_CREACION = FE_CREACION;
    }

    public String getFE_ULT_MOD() {
        return FE_ULT_MOD;
    }

    public void setFE_ULT_MOD(String FE_ULT_MOD) {
        this.FE_ULT_MOD = FE_ULT_MOD;
    }

    public String getUSR_CREACION() {
        return USR_CREACION;
    }

    public void setUSR_CREACION(String USR_CREACION) {
        this.USR_CREACION = USR_CREACION;
    }

    public String getUSR_ULT_MOD() {
        return USR_ULT_MOD;
    }

    public void setUSR_ULT_MOD(String USR_ULT_MOD) {
        this.USR_ULT_MOD = USR_ULT_MOD;
    }

    public String getIP_CREACION() {
        return IP_CREACION;
    }

    public void setIP_CREACION(String IP_CREACION) {
        this.IP_CREACION = IP_CREACION;
    }

    public double getLATITUD() {
        return LATITUD;
    }

    public void setLATITUD(double LATITUD) {
        this.LATITUD = LATITUD;
    }

    public String getLOGIN() {
        return LOGIN;
    }

    public void setLOGIN(String LOGIN) {
        this.LOGIN = LOGIN;
    }

    public String getPASSWORD() {
        return PASSWORD;
    }

    public void setPASSWORD(String PASSWORD) {
        this.PASSWORD = PASSWORD;
    }

    public String getOBSERVACION() {
        return OBSERVACION;
    }

    public void setOBSERVACION(String OBSERVACION) {
        this.OBSERVACION = OBSERVACION;
    }

    public int getPERSONA_EMPRESA_ROL_ID() {
        return PERSONA_EMPRESA_ROL_ID;
    }

    public void setPERSONA_EMPRESA_ROL_ID(int PERSONA_EMPRESA_ROL_ID) {
        this.PERSONA_EMPRESA_ROL_ID = PERSONA_EMPRESA_ROL_ID;
    }

    // Duplica las comillas simples para que el valor no cierre el literal SQL
    private static String escapar(String dato)
    {
        // String.valueOf turns null into the text null, so for the columns insertar writes
        // unconditionally a null field ends up as the literal 'null'; each single quote is
        // doubled, so a'b becomes a''b.
        return String.valueOf(dato).replace("'", "''");
    }
    
    public void insertar (java.sql.Connection con) throws Exception
    {
        // The key is drawn and stored first, so the ID_PUNTO value written below equals what
        // getID_PUNTO returns after the call.
        int secuencia = incrementa_secuencia(con);
        this.setID_PUNTO(secuencia);
        
        String campos = "";
        String valores = "";
        
        // These four integer columns are always written; an unset int field goes in as 0.
        campos += "ID_PUNTO,"; valores += this.getID_PUNTO() + ",";
        campos += "PUNTO_COBERTURA_ID,"; valores += this.getPUNTO_COBERTURA_ID() + ",";
        campos += "TIPO_NEGOCIO_ID,"; valores += this.getTIPO_NEGOCIO_ID() + ",";
        campos += "TIPO_UBICACION_ID,"; valores += this.getTIPO_UBICACION_ID() + ",";
        campos += "SECTOR_ID,"; valores += this.getSECTOR_ID() + ",";
        
        // Nullable text columns are listed only when their field is non-null, so a missing value
        // leaves the column out of the INSERT entirely, unlike the columns written
        // unconditionally.
        if(this.getDIRECCION() != null)
        {
            campos += "DIRECCION,"; valores += "'" + escapar(this.getDIRECCION()) + "',";
        }
        // The coordinate is written as the quoted text of the double, so -79.88 goes in as
        // '-79.88'.
        campos += "LONGITUD,"; valores += "'" + this.getLONGITUD() + "',";
        // USR_VENDEDOR and ESTADO have no null check, so they are always part of the statement.
        campos += "USR_VENDEDOR,"; valores += "'" + escapar(this.getUSR_VENDEDOR()) + "',";
        campos += "ESTADO,"; valores += "'" + escapar(this.getESTADO()) + "',";
        // FE_CREACION is always written and must match the to_date pattern yyyy/mm/dd HH24:MI:SS.
        campos += "FE_CREACION,"; valores += "to_date('" + escapar(this.getFE_CREACION()) + "','yyyy/mm/dd HH24:MI:SS')" + ",";

        if(this.getUSR_CREACION() != null)
        {
            campos += "USR_CREACION,"; valores += "'" + escapar(this.getUSR_CREACION()) + "',";
        } 
        campos += "LATITUD,"; valores += "'" + this.getLATITUD() + "',";
        
        if(this.getLOGIN() != null)
        {
            campos += "LOGIN,"; valores += "'" + escapar(this.getLOGIN()) + "',";
        }
        if(this.getPASSWORD() != null)
        {
            campos += "PASSWORD,"; valores += "'" + escapar(this.getPASSWORD()) + "',";
        }
        if(this.getOBSERVACION() != null)
        {
            campos += "OBSERVACION,"; valores += "'" + escapar(this.getOBSERVACION()) + "',";
        }
        
        // Because the field is an int, "not set" is tested as greater than 0; a value of 0 or a
        // negative value leaves the column out of the INSERT.
        if(this.getPERSONA_EMPRESA_ROL_ID() > 0)
        {
            campos += "PERSONA_EMPRESA_ROL_ID,"; valores += this.getPERSONA_EMPRESA_ROL_ID() + ",";
        }
        if(this.getNOMBRE_PUNTO() != null)
        {
            campos += "NOMBRE_PUNTO,"; valores += "'" + escapar(this.getNOMBRE_PUNTO()) + "',";
        }
        
        // IP_CREACION closes both lists without a trailing comma, so every optional block above
        // must end in a comma and this pair must stay last.
        campos += "IP_CREACION"; valores += "'" + escapar(this.getIP_CREACION()) + "'";
              
        String sql = "insert into INFO_PUNTO(" + campos + ")values(" + valores + ")";
        // Solo las columnas: los valores llevan la clave del punto
        System.out.println("insert into INFO_PUNTO(" + campos + ")");
        // The values are already embedded in the SQL text, and the finally block closes the
        // statement even if execute throws.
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
    
    public static int incrementa_secuencia(java.sql.Connection con) throws Exception
    {
        // The result stays 0 when the query returns no row; otherwise it holds the last value
        // read.
        int auto_id=0;
        
        String sql = "SELECT SEQ_INFO_PUNTO.NEXTVAL FROM DUAL";
        java.sql.PreparedStatement stmt=con.prepareStatement(sql);
        java.sql.ResultSet rset=stmt.executeQuery();
        while (rset.next())
            auto_id=rset.getInt(1);
        rset.close(); stmt.close();
        
        return auto_id;
    }
        
    /**
     * Reads the row whose key equals this object's ID_PUNTO and copies it into a new InfoPunto,
     * leaving this object unchanged. When no row matches, the returned object keeps its defaults:
     * ID_PUNTO 0, zero numbers and null strings.
     */
    public InfoPunto obtenerDatosPunto(java.sql.Connection con) throws Exception
    {
        InfoPunto punto = new InfoPunto();
        String sql = "SELECT * FROM INFO_PUNTO WHERE id_punto="+ this.getID_PUNTO();
        java.sql.PreparedStatement stmt = con.prepareStatement(sql);
        java.sql.ResultSet rset = stmt.executeQuery();
       
        // If more than one row came back, each would overwrite the same object and the last one
        // would win.
        while (rset.next())
        {
            // The key is read by position 1, so it depends on ID_PUNTO being the first column of
            // SELECT *; every other column is read by name.
            punto.setID_PUNTO(rset.getInt(1));
            // By JDBC rules, getInt and getDouble return 0 for an SQL NULL and getString returns
            // null, so a null coordinate or foreign key becomes 0 here.
            punto.setPUNTO_COBERTURA_ID(rset.getInt("punto_cobertura_id"));
            punto.setTIPO_NEGOCIO_ID(rset.getInt("tipo_negocio_id"));
            punto.setTIPO_UBICACION_ID(rset.getInt("tipo_ubicacion_id"));
            punto.setSECTOR_ID(rset.getInt("sector_id"));
            punto.setDIRECCION(rset.getString("direccion"));
            punto.setLONGITUD(rset.getDouble("longitud"));
            punto.setUSR_VENDEDOR(rset.getString("usr_vendedor"));
            punto.setESTADO(rset.getString("estado"));
            punto.setFE_CREACION(rset.getString("fe_creacion"));
            punto.setUSR_CREACION(rset.getString("usr_creacion"));
            punto.setLATITUD(rset.getDouble("latitud"));
            punto.setLOGIN(rset.getString("login"));
            punto.setPASSWORD(rset.getString("password"));
            punto.setOBSERVACION(rset.getString("observacion"));
            punto.setPERSONA_EMPRESA_ROL_ID(rset.getInt("persona_empresa_rol_id"));
            punto.setNOMBRE_PUNTO(rset.getString("nombre_punto"));
            punto.setIP_CREACION(rset.getString("ip_creacion"));
        }

        // Both objects are closed only on this path; the returned InfoPunto needs no open
        // resources.
        rset.close();
        stmt.close();

        return punto;
    }
}
