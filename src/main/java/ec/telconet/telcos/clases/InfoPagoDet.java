/*
 * Represents a row of INFO_PAGO_DET and inserts it. insertar draws the id from SEQ_INFO_PAGO_DET,
 * stores it, and then appends columns and values in step. Ids greater than zero and non-null
 * strings decide which optional columns appear, and each appended ? gets one parameter in the same
 * order. The static sums in InfoPagoCab read these rows by REFERENCIA_ID and an ESTADO of
 * 'Cerrado'.
 */
package ec.telconet.telcos.clases;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class InfoPagoDet {

    private int idPagoDet;
    private int pagoId;
    private int formaPagoId;
    private int referenciaId;
    /**
     * A boxed Double that insertar appends as text, so it has to be set before insertar runs.
     */
    private Double valorPago;
    private int bancoTipoCuentaId;
    private String numeroReferencia;
    /**
     * This and the other fe* strings are parsed with to_date and the pattern 'yyyy/mm/dd
     * HH24:MI:SS'.
     */
    private String feAplicacion;
    private String estado;
    private String comentario;
    private String depositado;
    private int depositoPagoId;
    private String numeroCuentaBanco;
    private String feCreacion;
    private String feUltMod;
    private String usrCreacion;
    private String usrUltMod;
    /**
     * Written by insertar to the column BANCO_CTA_CONTABLE, whose name differs from the field
     * name.
     */
    private int bancoCtaContableId;
    private String feDeposito;

    public int getIdPagoDet() {
        return idPagoDet;
    }

    public void setIdPagoDet(int idPagoDet) {
        this.idPagoDet = idPagoDet;
    }

    public int getPagoId() {
        return pagoId;
    }

    public void setPagoId(int pagoId) {
        this.pagoId = pagoId;
    }

    public int getFormaPagoId() {
        return formaPagoId;
    }

    public void setFormaPagoId(int formaPagoId) {
        this.formaPagoId = formaPagoId;
    }

    public int getReferenciaId() {
        return referenciaId;
    }

    public void setReferenciaId(int referenciaId) {
        this.referenciaId = referenciaId;
    }

    public Double getValorPago() {
        return valorPago;
    }

    public void setValorPago(Double valorPago) {
        this.valorPago = valorPago;
    }

    public int getBancoTipoCuentaId() {
        return bancoTipoCuentaId;
    }

    public void setBancoTipoCuentaId(int bancoTipoCuentaId) {
        this.bancoTipoCuentaId = bancoTipoCuentaId;
    }

    public String getNumeroReferencia() {
        return numeroReferencia;
    }

    public void setNumeroReferencia(String numeroReferencia) {
        this.numeroReferencia = numeroReferencia;
    }

    public String getFeAplicacion() {
        return feAplicacion;
    }

    public void setFeAplicacion(String feAplicacion) {
        this.feAplicacion = feAplicacion;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getComentario() {
        return comentario;
    }

    public void setComentario(String comentario) {
        this.comentario = comentario;
    }

    public String getDepositado() {
        return depositado;
    }

    public void setDepositado(String depositado) {
        this.depositado = depositado;
    }

    public int getDepositoPagoId() {
        return depositoPagoId;
    }

    public void setDepositoPagoId(int depositoPagoId) {
        this.depositoPagoId = depositoPagoId;
    }

    public String getNumeroCuentaBanco() {
        return numeroCuentaBanco;
    }

    public void setNumeroCuentaBanco(String numeroCuentaBanco) {
        this.numeroCuentaBanco = numeroCuentaBanco;
    }

    public String getFeCreacion() {
        return feCreacion;
    }

    public void setFeCreacion(String feCreacion) {
        this.feCreacion = feCreacion;
    }

    public String getFeUltMod() {
        return feUltMod;
    }

    public void setFeUltMod(String feUltMod) {
        this.feUltMod = feUltMod;
    }

    public String getUsrCreacion() {
        return usrCreacion;
    }

    public void setUsrCreacion(String usrCreacion) {
        this.usrCreacion = usrCreacion;
    }

    public String getUsrUltMod() {
        return usrUltMod;
    }

    public void setUsrUltMod(String usrUltMod) {
        this.usrUltMod = usrUltMod;
    }
    
    public int getBancoCtaContableId() {
        return bancoCtaContableId;
    }

    public void setBancoCtaContableId(int bancoCtaContableId) {
        this.bancoCtaContableId = bancoCtaContableId;
    }

    public String getFeDeposito() {
        return feDeposito;
    }

    public void setFeDeposito(String feDeposito) {
        this.feDeposito = feDeposito;
    }

    public void insertar(Connection con) throws Exception {



        // The sequence value overwrites any idPagoDet set earlier.
        int secuencia = incrementa_secuencia(con);

        this.setIdPagoDet(secuencia);

        List<String> parametros = new ArrayList<String>();

        String campos = "";
        String valores = "";


        campos = campos + "ID_PAGO_DET,";
        valores = valores + this.getIdPagoDet() + ",";

        campos = campos + "PAGO_ID,";
        valores = valores + this.getPagoId() + ",";

        campos = campos + "FORMA_PAGO_ID,";
        valores = valores + this.getFormaPagoId() + ",";

        // A zero or negative referenciaId leaves REFERENCIA_ID out. Such a detail then never
        // matches the referencia_id filters in the InfoPagoCab sums.
        if (this.getReferenciaId() > 0) {
            campos = campos + "REFERENCIA_ID,";
            valores = valores + this.getReferenciaId() + ",";
        }

        campos = campos + "VALOR_PAGO,";
        // Appended via Double's text form, so 25.0 appears as 25.0 in the SQL.
        valores = valores + this.getValorPago() + ",";

        campos = campos + "BANCO_TIPO_CUENTA_ID,";
        valores = valores + this.getBancoTipoCuentaId() + ",";

        // Null optional strings leave their columns out rather than binding null. The same rule
        // applies to FE_APLICACION, NUMERO_CUENTA_BANCO, FE_ULT_MOD, USR_ULT_MOD and FE_DEPOSITO.
        if (this.getNumeroReferencia() != null) {
            campos = campos + "NUMERO_REFERENCIA,";
            valores = valores + "?,";
            parametros.add(this.getNumeroReferencia());
        }

        if (this.getFeAplicacion() != null) {
            campos = campos + "FE_APLICACION,";
            valores = valores + "to_date(?,'yyyy/mm/dd HH24:MI:SS')" + ",";
            parametros.add(this.getFeAplicacion());
        }

        campos = campos + "ESTADO,";
        valores = valores + "?,";
        parametros.add(this.getEstado());

        // COMENTARIO and DEPOSITADO are always listed, so null values for them are bound as they
        // are.
        campos = campos + "COMENTARIO,";
        valores = valores + "?,";
        parametros.add(this.getComentario());

        campos = campos + "DEPOSITADO,";
        valores = valores + "?,";
        parametros.add(this.getDepositado());

        // A positive id is written inside quotes, e.g. 7 becomes '7'. BANCO_CTA_CONTABLE below
        // follows the same rule.
        if (this.getDepositoPagoId() > 0) {
            campos = campos + "DEPOSITO_PAGO_ID,";
            valores = valores + "'" + this.getDepositoPagoId() + "',";
        }

        if (this.getNumeroCuentaBanco() != null) {
            campos = campos + "NUMERO_CUENTA_BANCO,";
            valores = valores + "?,";
            parametros.add(this.getNumeroCuentaBanco());
        }

        campos = campos + "FE_CREACION,";
        valores = valores + "to_date(?,'yyyy/mm/dd HH24:MI:SS')" + ",";
        parametros.add(this.getFeCreacion());

        // Reads the field directly; this is the same value getFeUltMod returns.
        if (feUltMod != null) {
            campos = campos + "FE_ULT_MOD,";
            valores = valores + "to_date(?,'yyyy/mm/dd HH24:MI:SS')" + ",";
            parametros.add(this.getFeUltMod());
        }

        if (this.getUsrUltMod() != null) {
            campos = campos + "USR_ULT_MOD,";
            valores = valores + "?,";
            parametros.add(this.getUsrUltMod());
        }
        
        if (this.getBancoCtaContableId() > 0) {
            campos = campos + "BANCO_CTA_CONTABLE,";
            valores = valores + "'" + this.getBancoCtaContableId() + "',";
        }
        
        if (this.getFeDeposito() != null) {
            campos = campos + "FE_DEPOSITO,";
            valores = valores + "to_date(?,'yyyy/mm/dd HH24:MI:SS')" + ",";
            parametros.add(this.getFeDeposito());
        }

        // Last column, appended without a comma; new columns must be added before it.
        campos = campos + "USR_CREACION";
        valores = valores + "?";
        parametros.add(this.getUsrCreacion());

        String sql = "insert into INFO_PAGO_DET(" + campos + ")" + "values(" + valores + ")";

        System.out.println(sql);

        PreparedStatement pstm = con.prepareStatement(sql);

        // If every optional string is null, the bound values are ESTADO, COMENTARIO, DEPOSITADO,
        // FE_CREACION and USR_CREACION at positions 1 to 5. Each non-null optional string adds one
        // value at its place in the append order.
        for (int i = 0; i < parametros.size(); i++) {
            pstm.setString(i + 1, parametros.get(i));
        }

        pstm.execute();



        pstm.close();

    }

//funcion que incrementa secuencia

    public static int incrementa_secuencia(Connection con) throws Exception {

        // Left at 0 if the sequence query returns no row.
        int auto_id = 0;

        String sql = "SELECT SEQ_INFO_PAGO_DET.NEXTVAL FROM DUAL";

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
