package ec.telconet.telcos.clases;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Holds one row of ADMI_FORMATO_DEBITO_RESPUESTA, the layout used to read a bank's debit response
 * file. The col fields are column positions and filaInicia is the row where reading starts; their
 * numbering base is set by whoever reads the file, not here.
 */
public class AdmiFormatoDebitoRespuesta {
    private int    idFormatoDebitoRespuesta;
    private int    bancoTipoCuentaId;
    private String empresaCod;
    private String buscaPor;
    private int    colValorDebitado;
    private int    colValorEnviado;
    private int    colEstado;
    private int    colCuenta;
    private int    colIdentificacion;
    private int filaInicia;
    private String estado;
    private int   colDescripcionEstado;
    private String tipoArchivo;
    private String feCreacion;
    private String usrCreacion;
    private String ipCreacion;
    private String mensajeOk;
    private String numeroCuentaDividida;
    private String caracterDivisionNumcta;
    private int posicionDivisionNumcta;
   
    /** 
    * Metodo que retorna idFormatoDebitoRespuesta 
    */
    public int getIdFormatoDebitoRespuesta() {
        return idFormatoDebitoRespuesta;
    }

    /** 
    * Metodo que setea idFormatoDebitoRespuesta 
    */
    public void setIdFormatoDebitoRespuesta(int idFormatoDebitoRespuesta) {
        this.idFormatoDebitoRespuesta = idFormatoDebitoRespuesta;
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
    * Metodo que retorna empresaCod 
    */
    public String getEmpresaCod() {
        return empresaCod;
    }

    /** 
    * Metodo que setea empresaCod 
    */
    public void setEmpresaCod(String empresaCod) {
        this.empresaCod = empresaCod;
    }

    /** 
    * Metodo que retorna buscaPor 
    */
    public String getBuscaPor() {
        return buscaPor;
    }

    /** 
    * Metodo que setea buscaPor 
    */
    public void setBuscaPor(String buscaPor) {
        this.buscaPor = buscaPor;
    }

    /** 
    * Metodo que retorna colValorDebitado 
    */
    public int getColValorDebitado() {
        return colValorDebitado;
    }

    /** 
    * Metodo que setea colValorDebitado 
    */
    public void setColValorDebitado(int colValorDebitado) {
        this.colValorDebitado = colValorDebitado;
    }

    /** 
    * Metodo que retorna colEstado 
    */
    public int getColEstado() {
        return colEstado;
    }

    /** 
    * Metodo que setea colEstado 
    */
    public void setColEstado(int colEstado) {
        this.colEstado = colEstado;
    }

    /** 
    * Metodo que retorna colCuenta 
    */
    public int getColCuenta() {
        return colCuenta;
    }

    /** 
    * Metodo que setea colCuenta 
    */
    public void setColCuenta(int colCuenta) {
        this.colCuenta = colCuenta;
    }

    /** 
    * Metodo que retorna colIdentificacion 
    */
    public int getColIdentificacion() {
        return colIdentificacion;
    }

    /** 
    * Metodo que setea colIdentificacion 
    */
    public void setColIdentificacion(int colIdentificacion) {
        this.colIdentificacion = colIdentificacion;
    }

    /** 
    * Metodo que retorna colDescripcionEstado 
    */
    public int getColDescripcionEstado() {
        return colDescripcionEstado;
    }

    /** 
    * Metodo que setea colDescripcionEstado 
    */
    public void setColDescripcionEstado(int colDescripcionEstado) {
        this.colDescripcionEstado = colDescripcionEstado;
    }


    /** 
    * Metodo que retorna filaInicia 
    */
    public int getFilaInicia() {
        return filaInicia;
    }

    /** 
    * Metodo que setea filaInicia 
    */
    public void setFilaInicia(int filaInicia) {
        this.filaInicia = filaInicia;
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
    * Metodo que retorna tipoArchivo 
    */
    public String getTipoArchivo() {
        return tipoArchivo;
    }

    /** 
    * Metodo que setea tipoArchivo 
    */
    public void setTipoArchivo(String tipoArchivo) {
        this.tipoArchivo = tipoArchivo;
    }

    /** 
    * Metodo que retorna mensajeOk 
    */
    public String getMensajeOk() {
        return mensajeOk;
    }

    /** 
    * Metodo que setea mensajeOk 
    */
    public void setMensajeOk(String mensajeOk) {
        this.mensajeOk = mensajeOk;
    }

    /**
     * Retorna el numero de cuenta dividido.
     * @return String numeroCuentaDividida
     */
    public String getNumeroCuentaDividida() {
        return numeroCuentaDividida;
    }

    /**
     * Setea el dato del numero de cuenta dividido.
     * @param numeroCuentaDividida
     */
    public void setNumeroCuentaDividida(String numeroCuentaDividida) {
        this.numeroCuentaDividida = numeroCuentaDividida;
    }

    /**
     * Retorna el caracter de division del numero de cuenta.
     * @return String caracterDivisionNumcta
     */
    public String getCaracterDivisionNumcta() {
        return caracterDivisionNumcta;
    }

    /**
     * Setea el caracter de division del numero de cuenta.
     * @param caracterDivisionNumcta
     */
    public void setCaracterDivisionNumcta(String caracterDivisionNumcta) {
        this.caracterDivisionNumcta = caracterDivisionNumcta;
    }

    /**
     * Retorna la posicion de division del numero de cuenta.
     * @return int posicionDivisionNumcta
     */
    public int getPosicionDivisionNumcta() {
        return posicionDivisionNumcta;
    }

    /**
     * Setea la posicion de division del numero de cuenta.
     * @param posicionDivisionNumcta
     */
    public void setPosicionDivisionNumcta(int posicionDivisionNumcta) {
        this.posicionDivisionNumcta = posicionDivisionNumcta;
    }    

    
    /**
     ** Metodo que retorna colValorEnviado 
     */
    public int getColValorEnviado() {
        return colValorEnviado;
    }

    /**
     * * Metodo que setea colValorEnviado 
     */
        public void setColValorEnviado(int colValorEnviado) {
        this.colValorEnviado = colValorEnviado;
    }
    
    /**
     * Consulta el formato activo de respuesta de debito del banco y empresa
     * @param con
     */
    public void consultaFormatoRespuestaDebito(Connection con) throws Exception {
        PreparedStatement stmt = null;
        ResultSet rset = null;
        try{
            // The bank and account type id is written into the SQL text while the company code is
            // bound as a parameter. Both bancoTipoCuentaId and empresaCod must be set before the
            // call, since they are the whole filter.
            String sql= "SELECT * FROM ADMI_FORMATO_DEBITO_RESPUESTA WHERE  estado='Activo' "
                                             + "AND banco_tipo_cuenta_id=" + this.getBancoTipoCuentaId() 
                                             + " AND empresa_cod=?";
           
            stmt=con.prepareStatement(sql);
            stmt.setString(1, this.getEmpresaCod());
            rset= stmt.executeQuery();
            // If several active rows match, each one overwrites the fields and the last row read
            // wins. If none match, every field keeps its earlier value, so a caller cannot tell
            // "not found" from a previous load.
            while(rset.next()){
                this.setIdFormatoDebitoRespuesta(rset.getInt("id_formato_debito_respuesta"));
                this.setBancoTipoCuentaId(rset.getInt("banco_tipo_cuenta_id"));
                this.setBuscaPor(rset.getString("busca_por"));
                this.setColCuenta(rset.getInt("col_cuenta"));
                this.setColEstado(rset.getInt("col_estado"));
                this.setColIdentificacion(rset.getInt("col_identificacion"));
                this.setColValorDebitado(rset.getInt("col_valor_debitado"));
                this.setColValorEnviado(rset.getInt("col_valor_enviado"));
                // empresaCod and bancoTipoCuentaId are overwritten with the values read back,
                // which match the filter used above.
                this.setEmpresaCod(rset.getString("empresa_cod"));
                this.setEstado(rset.getString("estado"));
                this.setColDescripcionEstado(rset.getInt("col_descripcion_estado"));
                this.setTipoArchivo(rset.getString("tipo_archivo"));
                this.setFilaInicia(rset.getInt("fila_inicia"));
                this.setMensajeOk(rset.getString("mensaje_ok"));
                this.setNumeroCuentaDividida(rset.getString("numero_cuenta_dividida"));
                // The column label mixes case; the lookup still works because JDBC matches column
                // labels without regard to case.
                this.setPosicionDivisionNumcta(rset.getInt("posicion_Division_numcta"));
                this.setCaracterDivisionNumcta(rset.getString("caracter_division_numcta"));
            }
        } catch (Exception e) {
        // The error is printed and passed on, so the caller does not read the file with unset
        // column positions.
        e.printStackTrace();
        throw e;
        } finally {
            if (rset != null) rset.close();
            if (stmt != null) stmt.close();
        }
     }
}
