/*
 * Applies a bank's answer file for one batch of automatic debits to the financial records.
 * leeArchivo is started from main with ten command-line values. It loads the debit header, the
 * uploaded response record and the bank's file format, then reads the first sheet of the uploaded
 * XLS or XLSX file row by row, matching each data row to a debit detail and marking pending ones
 * processed or rejected. grabaPago turns each approved debit into payments against open invoices
 * and puts any remainder into an advance, and all of that is committed in one transaction on the
 * financial connection. After the commit an EnviaEmail notice goes to the user's addresses, and
 * puntos whose balance is zero or below and that still have cut services are queued for
 * reconnection. The other static methods are single-purpose queries and helpers; they take the
 * connection to use as a parameter, and the class holds no shared state.
 */
package ec.telconet.telcos.subirrespuestadebitos;

import ec.telconet.telcos.ConexionBD.ConexionBDplus;
import ec.telconet.telcos.clases.AdmiFormatoDebitoRespuesta;
import ec.telconet.telcos.clases.InfoDebitoCab;
import ec.telconet.telcos.clases.InfoDebitoDet;
import ec.telconet.telcos.clases.InfoDebitoGeneral;
import ec.telconet.telcos.clases.InfoDebitoRespuesta;
import ec.telconet.telcos.clases.InfoDocumentoFinancieroCab;
import ec.telconet.telcos.clases.InfoDocumentoHistorial;
import ec.telconet.telcos.clases.InfoPagoCab;
import ec.telconet.telcos.clases.InfoPagoDet;
import ec.telconet.telcos.clases.InfoPagoHistorial;
import ec.telconet.telcos.clases.InfoProcesoMasivoCab;
import ec.telconet.telcos.clases.InfoProcesoMasivoDet;
import ec.telconet.telcos.clases.InfoPunto;
import ec.telconet.telcos.enviaemail.EnviaEmail;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Base64;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class SubirRespuestaDebitos
{
    /**
     * Prints start and end times around a single call to leeArchivo. Any exception from that call
     * propagates out of main, so the end time is then not printed.
     */
    public static void main(String[] args) throws Exception 
    {
        // Ten positional arguments are required, read in the order the variables below are
        // declared. With fewer, the array access throws ArrayIndexOutOfBoundsException before any
        // connection is opened.
        String lugarApp         = args[0];
        String empresaCod       = args[1]; 
        String oficinaId        = args[2];
        String usuario          = args[3];
        String debitoCabId      = args[4];
        String respuestaDebitoId= args[5];
        String bancoTipoCuentaId= args[6];
        String fechaDebito      = args[7];
        String numeroOrdenDebito= args[8];
        String ip               = args[9];
        // Every database connection is requested for this host; the remaining connection settings
        // come from parameters.yml.
        String host             = "localhost";
        String directorio_parameters = "";
        String directorio_uploads    = "";
        
        // lugarApp, compared ignoring case, picks the folder that holds parameters.yml and the
        // folder that holds the uploaded bank files. Any other value leaves both empty, so both
        // files are then looked up relative to the working directory.
        if(lugarApp.equalsIgnoreCase("prod"))
        {
            directorio_parameters = "/home/telcos/app/config/";
            directorio_uploads    = "/home/telcos/web/public/uploads/respuesta_debitos/";
        }
        else if (lugarApp.equalsIgnoreCase("local"))
        {
            directorio_parameters = "/var/www/telcos/app/config/";
            directorio_uploads    = "/var/www/telcos/web/public/uploads/respuesta_debitos/";
        }
        else if (lugarApp.equalsIgnoreCase("scripts"))
        {
            directorio_parameters = "/home/scripts-telcos/tmp/";
            directorio_uploads    = "/home/telcos/web/public/uploads/respuesta_debitos/";
        }
       
        // Fecha inicial de proceso de anticipos-pagos
        Calendar cal = Calendar.getInstance();        
        // Calendar.HOUR is the 12-hour field and no part is zero-padded, so a start at 15:05:09
        // prints its time as 3:5:9. The value is only printed.
        String fechaIni = (cal.get(Calendar.YEAR))+"-"+(cal.get(Calendar.MONTH)+1)+"-"+cal.get(Calendar.DATE)+" "+cal.get(Calendar.HOUR) + 
                        ":"+cal.get(Calendar.MINUTE)+":"+cal.get(Calendar.SECOND);
        System.out.println("\n\n\n\n\n\n\n#######################################################################################################");
        System.out.println("fecha incio: "+fechaIni);
        
        // All the work happens inside this call, including the commit, the email and the
        // reconnection batch.
        SubirRespuestaDebitos.leeArchivo( lugarApp, host, empresaCod, oficinaId, usuario, debitoCabId, respuestaDebitoId, fechaDebito, numeroOrdenDebito, ip, bancoTipoCuentaId, directorio_parameters, directorio_uploads );
                
        Calendar cal1 = Calendar.getInstance();      
        String  fechaFin = (cal1.get(Calendar.YEAR))+"-"+(cal1.get(Calendar.MONTH)+1)+"-"+cal1.get(Calendar.DATE)+" "+cal1.get(Calendar.HOUR) + 
                        ":"+cal1.get(Calendar.MINUTE)+":"+cal1.get(Calendar.SECOND);
        System.out.println("fecha fin: "+fechaFin+"\n\n");
    }
    
    /**
     * Drives the whole run. It opens the comercial, financiero and infraestructura connections,
     * makes every debit-related change on financiero inside one transaction, and closes all three
     * connections in the finally block whatever the outcome. comercial is used for the company
     * prefix, balances, punto data and the user's addresses. infraestructura is only used to store
     * the reconnection batch.
     */
    public static void leeArchivo( String lugarApp, String host, String empresaCod, String oficinaId, String usuario, 
                                    String debitoCabId, String respuestaDebitoId, String fechaDebito, String numeroOrdenDebito, 
                                    String ip,String bancoTipoCuentaId, String directorio_parameters, String directorio_uploads) throws Exception 
    {
        Connection conComercial = null;
        Connection conFinanciero = null;
        Connection conInfraestructura = null;
        FileInputStream fileInputStream = null;
        InfoDebitoCab                   ObjetoDebitoCab                 = new InfoDebitoCab();
        InfoDebitoGeneral                   ObjetoDebitoGeneral     = new InfoDebitoGeneral();
        try{
               System.out.println("\n============================================================");
               String pathParametersYml = directorio_parameters+"parameters.yml";
    
               System.out.println("Conectandose a la base COMERCIAL de Telcos...\n");
               // All three connections read the same parameters.yml and differ only in the schema
               // name they are given. If any of them fails, the catch below runs, and
               // conFinanciero may still be null there.
               conComercial = ConexionBDplus.obtenerConexionBaseOracleTelcos("comercial",host,pathParametersYml);   
               
               System.out.println("Conectandose a la base FINANCIERO de Telcos...\n");
               conFinanciero = ConexionBDplus.obtenerConexionBaseOracleTelcos("financiero",host,pathParametersYml );
               
               System.out.println("Conectandose a la base INFRAESTRUCTURA de Telcos...\n");
               conInfraestructura = ConexionBDplus.obtenerConexionBaseOracleTelcos("infraestructura",host,pathParametersYml);
               System.out.println("Conexion Exitosa\n");
               
               String sqlempresa = "";        
               String prefijoEmpresa = "";
               
               //BUSCA PREFIJO DE LA EMPRESA
                sqlempresa="SELECT prefijo FROM INFO_EMPRESA_GRUPO WHERE cod_empresa=?";     
                // The loop keeps the prefix of the last matching row, and the prefix stays empty
                // when no row matches. The prefix is only used later, to choose the state of the
                // reconnection records.
                PreparedStatement stmtempresa = conComercial.prepareStatement(sqlempresa); 
                stmtempresa.setString(1, empresaCod);
                ResultSet rsetempresa = stmtempresa.executeQuery();
                while( rsetempresa.next() )
                {
                    prefijoEmpresa     = rsetempresa.getString(1);
                }
                rsetempresa.close();
                stmtempresa.close();
               
                String nombreArchivo = "";
                
                // A non-numeric id throws NumberFormatException, and the catch handles it like any
                // other failure. The header is loaded first because its general debit id is needed
                // to set the running flag.
                ObjetoDebitoCab.setIdDebitoCab( Integer.parseInt(debitoCabId) );
                ObjetoDebitoCab.consultaDebitoCab(conFinanciero);
                
                // The general debit is flagged as running before the file is read. The flag is set
                // back to N after the loop, or in the catch below when the run fails.
                ObjetoDebitoGeneral.setEjecutando("S");
                ObjetoDebitoGeneral.updateEjecutando(conFinanciero,ObjetoDebitoCab.getDebitoGeneralId());
                
                InfoDebitoRespuesta ObjetoDebitoRespuesta   = new InfoDebitoRespuesta();
                // The response record supplies the stored file name, which is relative to
                // directorio_uploads. The same object is updated after the loop with the result
                // file name and the Procesado state.
                ObjetoDebitoRespuesta.setIdRespuestaDebito( Integer.parseInt(respuestaDebitoId) );  
                ObjetoDebitoRespuesta.consultaDebitoRespuesta(conFinanciero);
                nombreArchivo=ObjetoDebitoRespuesta.getArchivo();
                
                System.out.println( ObjetoDebitoRespuesta.getNombreBanco() );
                
                System.out.println("============================================================\n");
                System.out.println("fechaDebito:"+fechaDebito);
                
                AdmiFormatoDebitoRespuesta      ObjetoFormatoDebitoRespuesta = new AdmiFormatoDebitoRespuesta();
                // The response format is chosen by bank account type and company. It gives the
                // first data row, the search mode, the text holding the OK codes, the column of
                // each field and how the account number is split.
                ObjetoFormatoDebitoRespuesta.setBancoTipoCuentaId(Integer.parseInt(bancoTipoCuentaId));
                ObjetoFormatoDebitoRespuesta.setEmpresaCod(empresaCod);
                ObjetoFormatoDebitoRespuesta.consultaFormatoRespuestaDebito(conFinanciero);
                
                int fila_ini                    = ObjetoFormatoDebitoRespuesta.getFilaInicia();
                String busca_por                = ObjetoFormatoDebitoRespuesta.getBuscaPor();
                String mensaje_ok               = ObjetoFormatoDebitoRespuesta.getMensajeOk();
                // Slots 0 to 5 hold the columns of identification, state code, state description,
                // account, debited value and sent value, and the read loop below relies on this
                // order. A slot holding 999 is never read, so its value stays empty.
                int[] arrColumnasUsadas         = new int[6];
                arrColumnasUsadas[0]            = ObjetoFormatoDebitoRespuesta.getColIdentificacion();
                arrColumnasUsadas[1]            = ObjetoFormatoDebitoRespuesta.getColEstado();
                arrColumnasUsadas[2]            = ObjetoFormatoDebitoRespuesta.getColDescripcionEstado();                
                arrColumnasUsadas[3]            = ObjetoFormatoDebitoRespuesta.getColCuenta();
                arrColumnasUsadas[4]            = ObjetoFormatoDebitoRespuesta.getColValorDebitado();
                arrColumnasUsadas[5]            = ObjetoFormatoDebitoRespuesta.getColValorEnviado();
                
                System.out.println("colIdentificacion:"+ObjetoFormatoDebitoRespuesta.getColIdentificacion()+" colEstado:"+ObjetoFormatoDebitoRespuesta.getColEstado()+
                " colDescripcionEstado:"+ObjetoFormatoDebitoRespuesta.getColDescripcionEstado()+ 
                " colCuenta:"+ObjetoFormatoDebitoRespuesta.getColCuenta()+ " colValorDebitado:" + ObjetoFormatoDebitoRespuesta.getColValorDebitado() + 
                " colValorEnviado:" + ObjetoFormatoDebitoRespuesta.getColValorEnviado()+ " cuentaDividida:"+ObjetoFormatoDebitoRespuesta.getNumeroCuentaDividida());
                
                
                Iterator rowIterator            = null;
        
                String[] arrArchivo             = nombreArchivo.split("\\.(?=[^.]*$)");
                // The stream stays open while the workbook is read and is closed in the finally
                // block.
                fileInputStream                 = new FileInputStream( directorio_uploads + nombreArchivo ); 
                
                // The result workbook is always HSSF, whatever the input format. It gets one row
                // per input row at the same row number, so header rows and skipped rows are copied
                // too.
                HSSFWorkbook libroNoEncontrados = new HSSFWorkbook(); //para generar el archivo de resultados de la importación
                HSSFSheet hojaNoEncontrados     = libroNoEncontrados.createSheet("Resultado");
                
                // The name is split at its last dot, so "resp.v2.xlsx" is read as "resp.v2" and
                // "xlsx". A name without a dot throws here, and the outer catch stops the whole run
                // before anything is updated.
                if (arrArchivo[1].toUpperCase().equalsIgnoreCase("XLSX")) {
                    // Only the first sheet is read. Any extension other than xls or xlsx, in any
                    // letter case, leaves rowIterator null, so the loop below throws and the run
                    // fails.
                    XSSFWorkbook workBook   = new XSSFWorkbook(fileInputStream);
                    XSSFSheet xssfSheet     = workBook.getSheetAt(0);                            
                    rowIterator             = xssfSheet.rowIterator(); 
                } else if (arrArchivo[1].toUpperCase().equalsIgnoreCase("XLS")) {
                    HSSFWorkbook workbook   = new HSSFWorkbook (fileInputStream);
                    HSSFSheet hssfSheet     = workbook.getSheetAt(0);
                    rowIterator             = hssfSheet.rowIterator();
                }
                System.out.println("fila inicia:"+fila_ini);
                System.out.println("busca por:"+busca_por);
                   
                // Autocommit is off from here on. Debit detail updates, payments, invoice closings
                // and the header updates below are committed together after the loop. An exception
                // before that commit rolls them back in the catch below.
                conFinanciero.setAutoCommit(false);
                
                // One timestamp is taken for the whole run, so every update, payment and history
                // row created below shares the same date and time. java.sql.Date prints as
                // yyyy-mm-dd, and the payments add the HH:mm:ss time of the same moment.
                Date utilDate = new Date();
                long lnMilisegundos     = utilDate.getTime();
                java.sql.Date fechaActual = new java.sql.Date(lnMilisegundos);
                
                SimpleDateFormat formateadorHoraActual = new SimpleDateFormat("HH:mm:ss");
                
                HSSFFont fuente = libroNoEncontrados.createFont();
                fuente.setFontHeightInPoints((short)11);
                fuente.setFontName("Arial");
                fuente.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
                
                // Three styles mark the outcome of a row: 50 percent grey when no debit matches,
                // 25 percent grey when the debit was handled before, and light green when it is
                // handled in this run. All three use the same bold 11-point Arial font.
                HSSFCellStyle estiloCelda           = libroNoEncontrados.createCellStyle();
                estiloCelda.setWrapText(true);
                estiloCelda.setAlignment(HSSFCellStyle.ALIGN_JUSTIFY);
                estiloCelda.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);
                estiloCelda.setFillForegroundColor(HSSFColor.GREY_50_PERCENT.index);
                estiloCelda.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
                estiloCelda.setFont(fuente);
                
                HSSFCellStyle estiloCelda_registrado = libroNoEncontrados.createCellStyle();
                estiloCelda_registrado.setWrapText(true);
                estiloCelda_registrado.setAlignment(HSSFCellStyle.ALIGN_JUSTIFY);
                estiloCelda_registrado.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);
                estiloCelda_registrado.setFillForegroundColor(HSSFColor.GREY_25_PERCENT.index);
                estiloCelda_registrado.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
                estiloCelda_registrado.setFont(fuente);
                
                HSSFCellStyle estiloCelda_ok = libroNoEncontrados.createCellStyle();
                estiloCelda_ok.setWrapText(true);
                estiloCelda_ok.setAlignment(HSSFCellStyle.ALIGN_JUSTIFY);
                estiloCelda_ok.setVerticalAlignment(HSSFCellStyle.VERTICAL_TOP);
                estiloCelda_ok.setFillForegroundColor(HSSFColor.LIGHT_GREEN.index);
                estiloCelda_ok.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
                estiloCelda_ok.setFont(fuente);
                
               
                
                // Each row is first copied to the result sheet. Only rows from fila_ini on that
                // have at least one cell are then matched and updated.
                while ( rowIterator.hasNext() ) 
                {
                    String identificacion       = "";
                    String estadoDebito         = "";
                    String descripcionEstadoDebito = "";
                    String cuenta               = "";
                    String valorDebitado        = "";
                    String valorEnviado         = "";
                    
                    Row row                     = (Row) rowIterator.next();
                    Iterator iterator           = row.cellIterator();
                    
                    // A fresh detail per row keeps an earlier row's match from carrying over when
                    // this row's lookups are skipped.
                    InfoDebitoDet                       ObjetoDebitoDet = new InfoDebitoDet();
                    
                    HSSFRow filaNoEncontrados       = hojaNoEncontrados.createRow(row.getRowNum());
                    
                    while ( iterator.hasNext() ) // RECORRO LA FILA 
                    {                                                
                        Cell celda  = (Cell) iterator.next();                        
                           
                        // Each copied cell keeps its column index, so gaps in the source row stay
                        // gaps in the result row.
                        HSSFCell celdaNoEncontrados = filaNoEncontrados.createCell(celda.getColumnIndex());
                        // The source cell is switched to string type in place, so numeric cells
                        // such as amounts or ids are copied as their text instead of failing
                        // getStringCellValue.
                        celda.setCellType(Cell.CELL_TYPE_STRING);
                        celdaNoEncontrados.setCellType(HSSFCell.CELL_TYPE_STRING);
                        HSSFRichTextString texto = new HSSFRichTextString(celda.getStringCellValue());
                        celdaNoEncontrados.setCellValue(texto);  
                    }
                    
                    // getRowNum is zero-based, so with fila_ini set to 1 the first sheet row is
                    // only copied and not processed. A row with no cells is never processed.
                    if( row.cellIterator().hasNext() && row.getRowNum()>=fila_ini ) 
                    {
                        System.out.println("============================================================\n");
                        System.out.print(row.getRowNum()+".-");
                        
                        // The six configured columns are read in turn. The slot position, not the
                        // column number, decides which variable receives each value.
                        for(int indiceColumnasUsadas=0;indiceColumnasUsadas<arrColumnasUsadas.length;indiceColumnasUsadas++){
                            String datoObtenido = "";
                            if( arrColumnasUsadas[indiceColumnasUsadas] != 999 ){
                                // si encuentra la celda
                                if(row.getCell( arrColumnasUsadas[indiceColumnasUsadas] ) !=null ){
                                    // After the conversion to string type the value is read as
                                    // text. A cell missing from the row leaves datoObtenido empty.
                                    row.getCell(arrColumnasUsadas[indiceColumnasUsadas]).setCellType(Cell.CELL_TYPE_STRING);
                                    
                                    switch( row.getCell(arrColumnasUsadas[indiceColumnasUsadas]).getCellType() )
                                    {
                                        case Cell.CELL_TYPE_NUMERIC:
                                            datoObtenido = ""+row.getCell(arrColumnasUsadas[indiceColumnasUsadas]).getNumericCellValue();                                                                                  
                                        break;
                                        case Cell.CELL_TYPE_STRING:                                    
                                            datoObtenido = row.getCell(arrColumnasUsadas[indiceColumnasUsadas]).getStringCellValue();                                            
                                        break;
                                    }
                                }
                            }
                            // lleno las variables según su id de columnna usada
                            if(indiceColumnasUsadas==0){
                                // Leading zeros are stripped, and then one zero is put back for an
                                // all-digit value of 9 or 12 digits. For example 00912345678
                                // becomes 912345678 and then 0912345678, and 912345678001 becomes
                                // 0912345678001. An empty value stays empty because its length is
                                // zero.
                                identificacion     = datoObtenido;
                                identificacion      = identificacion.trim();
                                identificacion      = identificacion.replaceFirst("^0*", "");
                                
                                if(isNumeric(identificacion) && (identificacion.length() == 9 || identificacion.length() == 12)){
                                    identificacion = "0" + identificacion;
                                }
                            }else if(indiceColumnasUsadas==1){
                                estadoDebito        = datoObtenido;
                            }else if(indiceColumnasUsadas==2){
                                descripcionEstadoDebito = datoObtenido;
                            }else if(indiceColumnasUsadas==3){
                                cuenta              = datoObtenido;                                
                                cuenta              = cuenta.trim();
                                
                                // When the format says the account is split, the cell is cut at
                                // the division character and the part at
                                // getPosicionDivisionNumcta, counted from zero, is kept. A space
                                // is used as the split pattern as it is. Any other character is
                                // escaped with a backslash, so a dot or a dash splits literally:
                                // with a dash and position 1, 001-12345-6 gives 12345.
                                if(ObjetoFormatoDebitoRespuesta.getNumeroCuentaDividida().equalsIgnoreCase("S")){
                                    String[] arrCuenta = null;
                                    if(ObjetoFormatoDebitoRespuesta.getCaracterDivisionNumcta().equalsIgnoreCase(" "))
                                        arrCuenta =  cuenta.split(ObjetoFormatoDebitoRespuesta.getCaracterDivisionNumcta());
                                    else
                                        arrCuenta =  cuenta.split("\\"+ObjetoFormatoDebitoRespuesta.getCaracterDivisionNumcta());
                                    
                                    // A position beyond the number of parts found throws
                                    // ArrayIndexOutOfBoundsException and fails the whole run.
                                    cuenta = arrCuenta[ObjetoFormatoDebitoRespuesta.getPosicionDivisionNumcta()];
                                }
                                // Leading zeros are dropped here to match the LTRIM applied to the
                                // stored account in ObtieneDebitoDetPorDebitoPorCuentaPorValor.
                                // For example 000123 in the file finds 0123 in the table, because
                                // both become 123.
                                cuenta = cuenta.replaceFirst("^0*", "");
                            }else if(indiceColumnasUsadas==4){
                                valorDebitado       = datoObtenido;
                                // Commas are removed as thousands separators before parsing, so
                                // 1,234.50 becomes 1234.50. A comma used as a decimal mark is
                                // removed too, so 12,50 becomes 1250.
                                valorDebitado       = valorDebitado.replace(",","");
                            }else if(indiceColumnasUsadas==5){
                                valorEnviado       = datoObtenido;
                                valorEnviado       = valorEnviado.replace(",","");
                            }
                        }
                        
                        System.out.println("identificacion:"+identificacion+ " estadoDebito:"+estadoDebito+" descripcionEstadoDebito:" + descripcionEstadoDebito + " cuenta:"+ cuenta+ 
                        " valorDebitado:"+valorDebitado+ " valorEnviado:"+valorEnviado);
                        System.out.println("\n");
    
                        // If the debited value does not parse, every lookup is skipped and the
                        // check below sees the fresh detail created for the row. esDecimal on its
                        // own accepts every value that esNumerico accepts. A busca_por value other
                        // than the two handled here also skips the lookups.
                        if(esNumerico(valorDebitado) || esDecimal(valorDebitado)){
                            if( busca_por.toUpperCase().equalsIgnoreCase("IDENTIFICACION|VALOR") ){
                                // In IDENTIFICACION|VALOR mode the debit is looked up by client
                                // identification and debited value. When that finds nothing and a
                                // sent value exists, it is looked up by identification and sent
                                // value. The sent value is not checked like the debited one, so a
                                // sent value that is not a number throws on parsing and fails the
                                // run.
                                ObjetoDebitoDet     = ObtieneDebitoDetPorDebitoIdPorIdentificacionPorValor(conFinanciero,Integer.parseInt(debitoCabId),
                                                                                                                     identificacion.trim(),Double.parseDouble(valorDebitado));
                                if(ObjetoDebitoDet.getIdDebitoDet()<=0 && !valorEnviado.equalsIgnoreCase("")){
                                    ObjetoDebitoDet = ObtieneDebitoDetPorDebitoIdPorIdentificacionPorValor(conFinanciero,Integer.parseInt(debitoCabId),
                                                                                                                     identificacion.trim(),Double.parseDouble(valorEnviado));
                                }
                            }else if( busca_por.toUpperCase().equalsIgnoreCase("CUENTA|VALOR") ){
                                // In CUENTA|VALOR mode the account and debited value are tried
                                // first. If that finds nothing and a sent value exists, the
                                // account with the sent value is tried, and then the
                                // identification with the debited value. Without a sent value, the
                                // identification with the debited value is the only fallback.
                                ObjetoDebitoDet     = ObtieneDebitoDetPorDebitoPorCuentaPorValor(conFinanciero,Integer.parseInt(debitoCabId),cuenta.trim(),
                                                                                                            Double.parseDouble(valorDebitado));
                                if(ObjetoDebitoDet.getIdDebitoDet()<=0 && !valorEnviado.equalsIgnoreCase("")){
                                    ObjetoDebitoDet = ObtieneDebitoDetPorDebitoPorCuentaPorValor(conFinanciero,Integer.parseInt(debitoCabId),cuenta.trim(),
                                                                                                            Double.parseDouble(valorEnviado));
                                    if(ObjetoDebitoDet.getIdDebitoDet()<=0 && !identificacion.equalsIgnoreCase(""))
                                        ObjetoDebitoDet = ObtieneDebitoDetPorDebitoIdPorIdentificacionPorValor(conFinanciero,Integer.parseInt(debitoCabId),
                                                                                                                     identificacion.trim(),Double.parseDouble(valorDebitado));
                                }else if(ObjetoDebitoDet.getIdDebitoDet()<=0 && !identificacion.equalsIgnoreCase("")){
                                    ObjetoDebitoDet = ObtieneDebitoDetPorDebitoIdPorIdentificacionPorValor(conFinanciero,Integer.parseInt(debitoCabId),
                                                                                                                     identificacion.trim(),Double.parseDouble(valorDebitado));
                                    if(ObjetoDebitoDet.getIdDebitoDet()<=0 && !valorEnviado.equalsIgnoreCase(""))
                                        ObjetoDebitoDet = ObtieneDebitoDetPorDebitoIdPorIdentificacionPorValor(conFinanciero,Integer.parseInt(debitoCabId),
                                                                                                                     identificacion.trim(),Double.parseDouble(valorEnviado));
                                }
                            }
                        }
                        // A positive id means a match. Each lookup keeps the last row under ORDER
                        // BY estado DESC, so a Pendiente match wins over a Procesado or Rechazado
                        // detail that has the same data.
                        if( ObjetoDebitoDet.getIdDebitoDet()>0 ){
                            System.out.println("Encontro debito ("+ObjetoDebitoDet.getIdDebitoDet()+") estado:"+ObjetoDebitoDet.getEstado());
                            // Only a detail whose state is still Pendiente, in any letter case, is
                            // settled. Any other state is reported as registered before and left
                            // unchanged. If the same detail appears twice in one file, the second
                            // row sees the Procesado state written on the same connection and is
                            // not paid again.
                            if(ObjetoDebitoDet.getEstado().toUpperCase().equalsIgnoreCase("PENDIENTE")){
                                
                                System.out.println("Debito aun no ha sido registrado");
                                
                                // A row is approved when its state code appears in mensaje_ok as
                                // a whole code, so one setting can list several OK codes. An empty
                                // state code, or one that is only part of an OK code, is rejected.
                                if(!estadoDebito.trim().equals("") && Pattern.compile("(?<![\\p{L}\\p{N}])" + Pattern.quote(estadoDebito.toUpperCase())
                                        + "(?![\\p{L}\\p{N}])").matcher(mensaje_ok.toUpperCase().trim()).find())
                                {
                                    // For example, with mensaje_ok set to OK,00, a state code of
                                    // 00 or ok approves the row. A state code of 0 does not,
                                    // because in mensaje_ok it is always followed by another
                                    // digit.
                                    System.out.println("Debito procesado");
                                    // The detail changes only in memory until update is called.
                                    // The state text Procesado is what
                                    // buscaPuntosPorDebitosProcesados later looks for, compared in
                                    // upper case.
                                    ObjetoDebitoDet.setEstado("Procesado");
                                    ObjetoDebitoDet.setFeUltMod(fechaActual.toString());
                                    ObjetoDebitoDet.setUsrUltMod(usuario);
                                    ObjetoDebitoDet.update( conFinanciero );
                                    
                                    System.out.println("Grabando pago...");                             
                                    
                                    // The payment uses the amount the bank reports as debited, not
                                    // the amount that was sent. The debit detail update and the
                                    // payments are both kept uncommitted until the commit after
                                    // the loop.
                                    grabaPago( empresaCod,
                                               Integer.parseInt(oficinaId),
                                               usuario,
                                               conComercial,
                                               conFinanciero,
                                               ObjetoDebitoDet,
                                               Integer.parseInt(bancoTipoCuentaId),
                                               Double.parseDouble(valorDebitado),
                                               numeroOrdenDebito,
                                               fechaDebito,
                                               fechaActual.toString()+" "+formateadorHoraActual.format(utilDate),
                                               usuario
                                             );
                                }
                                else
                                {
                                    System.out.println("Debito rechazado");
                                    // A rejected row keeps the bank's state description as the
                                    // rejection remark, and no payment is made.
                                    ObjetoDebitoDet.setEstado("Rechazado");
                                    ObjetoDebitoDet.setObservacionRechazo( descripcionEstadoDebito);
                                    ObjetoDebitoDet.setFeUltMod(fechaActual.toString());
                                    ObjetoDebitoDet.setUsrUltMod(usuario);
                                    ObjetoDebitoDet.update( conFinanciero );
                                }
                                // The status cell goes one column past the row's last copied cell.
                                // Approved and rejected rows are both labelled as found. The loop
                                // below also restyles this new cell green, replacing the grey
                                // style set just here.
                                HSSFCell celdaNoEncontrados = filaNoEncontrados.createCell(filaNoEncontrados.getLastCellNum());
                                celdaNoEncontrados.setCellType(HSSFCell.CELL_TYPE_STRING);
                                celdaNoEncontrados.setCellStyle(estiloCelda_registrado);
                                celdaNoEncontrados.setCellValue("DEBITO ENCONTRADO EN TELCOS");
                                
                                for(int indiceCeldas=0;indiceCeldas<filaNoEncontrados.getLastCellNum();indiceCeldas++){
                                    if(filaNoEncontrados.getCell(indiceCeldas)!=null)
                                        filaNoEncontrados.getCell(indiceCeldas).setCellStyle(estiloCelda_ok);
                                }
                            }else{
                                // Any state other than Pendiente ends here, including Rechazado or
                                // Procesado from an earlier upload, and no record is written.
                                System.out.println("Debito anteriormente registrado");
                                HSSFCell celdaNoEncontrados = filaNoEncontrados.createCell(filaNoEncontrados.getLastCellNum());
                                celdaNoEncontrados.setCellStyle(estiloCelda_registrado);
                                HSSFRichTextString texto = new HSSFRichTextString("DEBITO ANTERIORMENTE REGISTRADO EN TELCOS");
                                celdaNoEncontrados.setCellValue(texto);
                                
                                for(int indiceCeldas=0;indiceCeldas<filaNoEncontrados.getLastCellNum();indiceCeldas++){
                                    if(filaNoEncontrados.getCell(indiceCeldas)!=null)
                                        filaNoEncontrados.getCell(indiceCeldas).setCellStyle(estiloCelda_registrado);
                                }
                            }
                        }else{
                            // Either no debit matched this row or the debited value was not a
                            // number. The row is marked in dark grey and no record changes.
                            System.out.println("No encontro debito");
                            HSSFCell celdaNoEncontrados = filaNoEncontrados.createCell(filaNoEncontrados.getLastCellNum());
                            hojaNoEncontrados.autoSizeColumn( filaNoEncontrados.getLastCellNum() );
                            celdaNoEncontrados.setCellStyle(estiloCelda);
                            HSSFRichTextString texto = new HSSFRichTextString("DEBITO NO ENCONTRADO EN TELCOS");
                            celdaNoEncontrados.setCellValue(texto);
                            
                            for(int indiceCeldas=0;indiceCeldas<filaNoEncontrados.getLastCellNum();indiceCeldas++){
                                if(filaNoEncontrados.getCell(indiceCeldas)!=null)
                                    filaNoEncontrados.getCell(indiceCeldas).setCellStyle(estiloCelda);
                            }
                        }
                        System.out.println("\n\n\n\n\n\n");
                    } 
                }
                
                System.out.println("\n\n");
                // The result file name is the base name plus "_resultado.xls", whatever the bank
                // file's extension, because the content is always an HSSF workbook. For example
                // resp.xlsx becomes resp_resultado.xls.
                OutputStream output = new FileOutputStream(directorio_uploads+arrArchivo[0]+"_resultado.xls");
                // The result file is written before the database commit. If the run fails after
                // this, the file stays on disk while the database updates are rolled back.
                libroNoEncontrados.write(output);
                output.close();
                
                // The response record is set to Procesado with the result file name, the debit
                // header and the bank account type. Like the uploaded file name, the stored name
                // has no folder.
                ObjetoDebitoRespuesta.setBancoTipocuentaId(Integer.parseInt(bancoTipoCuentaId));
                ObjetoDebitoRespuesta.setArchivoNoEncontrados(arrArchivo[0]+"_resultado.xls");
                ObjetoDebitoRespuesta.setDebitoCabId(Integer.parseInt(debitoCabId));
                ObjetoDebitoRespuesta.setEstado("Procesado");
                ObjetoDebitoRespuesta.setUsrCreacion(usuario);
                ObjetoDebitoRespuesta.setFeCreacion(fechaActual.toString());
                ObjetoDebitoRespuesta.update( conFinanciero );
                
                // The running flag is cleared inside the same transaction as the rest of the
                // changes, and updateEstado runs after the flag is already N.
                ObjetoDebitoGeneral.setEjecutando("N");
                ObjetoDebitoGeneral.updateEjecutando(conFinanciero,ObjetoDebitoCab.getDebitoGeneralId());
                ObjetoDebitoGeneral.updateEstado(conFinanciero);
                
                // The debit header is marked Procesado with S even when no row matched.
                ObjetoDebitoCab.setEstado("Procesado");
                ObjetoDebitoCab.setProcesado("S");
                ObjetoDebitoCab.setFeUltMod(fechaActual.toString());
                ObjetoDebitoCab.setUsrUltMod(usuario);
                ObjetoDebitoCab.update( conFinanciero );
                            
                // This single commit makes the debit details, payments, advances, raised
                // numbering, invoice closings and header updates permanent together. The steps
                // below run after it, so a later failure no longer undoes any of them.
                conFinanciero.commit();
                
                
                // The addresses are read on the comercial connection for the running user's login.
                String correos = buscaFormasContactoPorUsuario(conComercial, usuario);
                // The query returns a list ending in a comma, and this removes that comma. A user
                // without an email address leaves the list empty, and the mail is not sent.
                correos        = correos.replaceFirst(",$", "");
                
                // The message carries no attachments and only reports that the run finished.
                String files[] = new String[0];
                new EnviaEmail("notificaciones@correo.example", "", correos, "Telcos+ : Subida de respuesta de debito", "Estimado personal,\n\n"+
                                                "\n El presente correo es para informarle que su proceso fue ejectuado con exito.\n\n"+
                                                "\n\nTelcos+\n",files);   
                
                System.out.println("\n\n\nReactivando clientes");
                System.out.println("----------------------------\n\n");
                
                // Every punto of each client that has a Procesado detail in this debit header is
                // checked, including clients processed by an earlier upload of the same header. A
                // client with several processed details contributes its puntos once per detail.
                ArrayList listaPuntos   = buscaPuntosPorDebitosProcesados(conFinanciero,Integer.parseInt(debitoCabId)) ;
                String serviciosParaReactivar = "1111|";
                Double saldo            = 0.00;
                
                String mensaje = "Servicios grabados para proceso de reactivacion";
                
                ArrayList arrPuntosAReactivar = new ArrayList();
                
                for ( int indicePtos=0; indicePtos<listaPuntos.size() ; indicePtos++)
                {
                    InfoPunto entityPunto = (InfoPunto)listaPuntos.get(indicePtos);
                    
                    // The balance comes from the summary view on the comercial connection. A punto
                    // missing from the view counts as 0.0, so it is treated as paid up.
                    saldo=SubirRespuestaDebitos.obtieneSaldoPorPunto(conComercial, entityPunto.getID_PUNTO() );
                    
                    System.out.println("punto:"+entityPunto.getLOGIN()+" saldo:"+saldo);
                    
                    // Rounding to cents first means a leftover of 0.004 counts as paid, while
                    // 0.006 rounds to 0.01 and does not.
                    if( redondear(saldo,2)<=0 )
                    {
                        // The ids of the punto's In-Corte services are appended, each followed by
                        // a bar, to the text printed below.
                        serviciosParaReactivar += buscaServiciosCortadosPorPunto( conComercial, entityPunto.getID_PUNTO() );
                        System.out.println("serviciosParaReactivar:"+serviciosParaReactivar);
                        
                        // The same query runs again here. A punto joins the reconnection list only
                        // when it has at least one In-Corte service.
                        if(!buscaServiciosCortadosPorPunto( conComercial, entityPunto.getID_PUNTO() ).equalsIgnoreCase(""))
                            arrPuntosAReactivar.add(entityPunto.getID_PUNTO());
                    }
                }
                // The reconnection batch is created even when the list is empty, with a punto
                // count of zero.
                grabaPuntosReactivacion(arrPuntosAReactivar,conInfraestructura,conFinanciero,Integer.parseInt(empresaCod),fechaActual.toString(),
                                        usuario,ObjetoDebitoCab.getIdDebitoCab(),prefijoEmpresa);
                if( prefijoEmpresa.toUpperCase() == "TTCO" )
                {
                }
                System.out.println(mensaje);
                System.out.println("\n\n\n\n\n");
                                 
            }catch(Exception e){
                e.printStackTrace();
                // A failed run keeps none of its uncommitted changes, leaves the general debit no
                // longer running, and passes the error on to the caller.
                if(conFinanciero != null){
                    // Autocommit stays off after the commit above, so a failure in the email or
                    // reconnection steps also reaches this rollback, which then has nothing
                    // uncommitted on this connection to undo.
                    if(!conFinanciero.getAutoCommit())
                        conFinanciero.rollback();
                    conFinanciero.setAutoCommit(true);
                    ObjetoDebitoGeneral.setEjecutando("N");
                    ObjetoDebitoGeneral.updateEjecutando(conFinanciero,ObjetoDebitoCab.getDebitoGeneralId());
                }
                throw e;
            }finally{
                // The file and all three connections are released here on both the success path
                // and the failure path.
                if(fileInputStream != null)
                    fileInputStream.close();
                if(conComercial != null)
                    ConexionBDplus.cerrarConexion(conComercial);
                if(conFinanciero != null)
                    ConexionBDplus.cerrarConexion(conFinanciero);
                if(conInfraestructura != null)
                    ConexionBDplus.cerrarConexion(conInfraestructura);
            }
    }
    
    /**
     * Lists the puntos of every client that has a detail in state Procesado, compared in upper
     * case, in the given debit header, joined through persona_empresa_rol_id. Only the id and the
     * login are filled in. A query error is printed, and the list gathered so far is returned,
     * which may be empty.
     */
    public static ArrayList buscaPuntosPorDebitosProcesados(Connection con, int debitoCabId) throws Exception
    {
       
        InfoPunto punto             = null;
        ArrayList Lista             = new ArrayList();
        try
        {
            String sql          = "SELECT pto.*  FROM  INFO_DEBITO_DET det, INFO_PUNTO pto " +
                                  " WHERE det.persona_empresa_rol_id=pto.persona_empresa_rol_id AND UPPER(det.estado) in ('PROCESADO') AND det.debito_cab_id="+debitoCabId;
            PreparedStatement stmt  = con.prepareStatement(sql);
            ResultSet rset = stmt.executeQuery();
            while( rset.next() )
            {
                punto  = new InfoPunto();  
                punto.setID_PUNTO(rset.getInt("id_punto"));
                punto.setLOGIN(rset.getString("login"));
                Lista.add(punto);
            }
            rset.close();
            stmt.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return Lista;
    }
    
    /**
     * Returns the ids of the punto's services in state In-Corte as one text with each id followed
     * by a bar, for example 15|27|. With no such service, or on a query error, it returns an empty
     * text.
     */
    public static String buscaServiciosCortadosPorPunto(Connection con, int puntoId) throws Exception
    {
       
        String servicios            = "";
        try
        {
            String sql          = "SELECT serv.id_servicio  FROM  INFO_SERVICIO serv " +                                  
                                  " WHERE serv.estado in ('In-Corte')\n" +
                                  " AND serv.punto_id="+puntoId;
            PreparedStatement stmt  = con.prepareStatement(sql);
            ResultSet rset = stmt.executeQuery();
            while( rset.next() )
            {
                servicios += rset.getInt("id_servicio")+"|";
            }
            rset.close();
            stmt.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return servicios;
    }
    
    /**
     * Finds a detail of the given debit header whose client identification and total equal the
     * given ones, leaving out Anulado and Eliminado details. The value is written into the SQL as
     * Java prints the double, so 25.5 appears as 25.5 and ten million as 1.0E7. Each row
     * overwrites the same object, so the last row under ORDER BY estado DESC wins. With no row, or
     * on an error, the result keeps the values of a new InfoDebitoDet.
     */
    public static InfoDebitoDet ObtieneDebitoDetPorDebitoIdPorIdentificacionPorValor(Connection con, int debito_cab_id, String identificacion, double valor) throws Exception 
    {
       System.out.println("Buscando debito...");
       InfoDebitoDet objetoDebitoDet   = new InfoDebitoDet();
       try{
            String sql                  = "SELECT dd.*  FROM  Info_Debito_Det dd,  Info_Persona_Empresa_Rol per,  Info_Persona p" +
                                           " WHERE  dd.debito_Cab_Id= "+debito_cab_id+
                                           " AND dd.persona_Empresa_Rol_Id = per.id_persona_rol " +
                                           " AND per.persona_Id=p.id_persona " +
                                           " AND dd.valor_Total= "+valor+
                                           " AND p.identificacion_Cliente=? " +
                                           " AND dd.estado not in('Anulado','Eliminado') "+
                                           " ORDER BY dd.estado DESC";
           System.out.println(sql);
           PreparedStatement stmt = con.prepareStatement(sql);
           stmt.setString(1, identificacion);
           ResultSet rset        = stmt.executeQuery();
           while( rset.next() )
           {
               objetoDebitoDet.setIdDebitoDet(rset.getInt("id_debito_det"));
               objetoDebitoDet.setEstado(rset.getString("estado"));
               objetoDebitoDet.setPersonaEmpresaRolId(rset.getInt("persona_empresa_rol_id"));
               objetoDebitoDet.setNumeroTarjetaCuenta( rset.getString("numero_tarjeta_cuenta"));
           }
           rset.close();
           stmt.close();
       }catch(Exception e){
           e.printStackTrace();
       }
       return objetoDebitoDet;
    }
    
    /**
     * Works like the lookup by identification, but matches the account number instead. Leading
     * zeros are removed from the stored account with LTRIM before it is compared with the number
     * from the file, whose leading zeros leeArchivo has already removed. The last row under ORDER
     * BY estado DESC wins, and with no row, or on an error, the result keeps the values of a new
     * InfoDebitoDet.
     */
    public static InfoDebitoDet ObtieneDebitoDetPorDebitoPorCuentaPorValor(Connection con, int debito_cab_id, String numeroCuenta,double valor ) throws Exception 
    {
          InfoDebitoDet objetoDebitoDet   = new InfoDebitoDet();
          try{
               String sql                  = "SELECT dd.* FROM Info_Debito_Det dd " +
                                             " WHERE  dd.debito_Cab_Id= "+debito_cab_id+
                                             " AND dd.estado not in('Anulado','Eliminado') "+
                                             " AND dd.valor_Total= "+valor+
                                             " AND LTRIM(dd.numero_Tarjeta_Cuenta, '0')=?"+
                                             " ORDER BY dd.estado DESC"+
                                             "";
              System.out.println(sql);
              PreparedStatement stmt = con.prepareStatement(sql);
              stmt.setString(1, numeroCuenta);
              ResultSet rset        = stmt.executeQuery();
              while( rset.next() )
              {
                  objetoDebitoDet.setIdDebitoDet(rset.getInt("id_debito_det"));
                  objetoDebitoDet.setEstado(rset.getString("estado"));
                  objetoDebitoDet.setPersonaEmpresaRolId(rset.getInt("persona_empresa_rol_id"));
                  objetoDebitoDet.setNumeroTarjetaCuenta( rset.getString("numero_tarjeta_cuenta"));
              }
              rset.close();
              stmt.close();
          }catch(Exception e){
              e.printStackTrace();
          }
          return objetoDebitoDet;
      }
    
   /**
    * Lists the ids of the client's puntos whose state, in upper case, is neither ELIMINADO nor
    * ANULADO. grabaPago runs it on the financial connection. A query error is printed, and the
    * rows read so far are returned.
    */
   public static ArrayList findByPersonaEmpresaRolId(Connection con, int personaEmpresaRolId) throws Exception
    {
       
        InfoPunto punto             = null;
        ArrayList Lista             = new ArrayList();
        
        try
        {
            String sql          = "SELECT *  FROM  INFO_PUNTO pto " +                                  
                                  " WHERE UPPER(estado) not in ('ELIMINADO','ANULADO') AND pto.persona_empresa_rol_id="+personaEmpresaRolId;
            PreparedStatement stmt  = con.prepareStatement(sql);
            ResultSet rset = stmt.executeQuery();
            System.out.println(sql);
            while( rset.next() )
            {
                punto  = new InfoPunto();  
                punto.setID_PUNTO(rset.getInt("id_punto"));
                Lista.add(punto);
            }
            rset.close();
            stmt.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return Lista;
    }
    
    //BUSCA SALDO POR EL ID DEL PUNTO
    public static Double obtieneSaldoPorPunto(Connection con, int idPunto) throws Exception
    {
        // Returns the punto's balance from the summary view. With several rows the last one wins,
        // and with no row, or on an error, the result is 0.0.
        Double saldo = 0.0;
        String sql = "";
        try
        {
            sql="select sp.saldo from Vista_Estado_Cuenta_Resumido sp where sp.punto_id="+idPunto; 
            PreparedStatement stmt = con.prepareStatement(sql); 
            ResultSet rset = stmt.executeQuery();
            while( rset.next() )
            {
                saldo = rset.getDouble(1);
            }
            rset.close();
            stmt.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return saldo;
    }
    
    //BUSCA EL ID DE LA FORMA DE PAGO POR EL CODIGO DE LA FORMA DE PAGO
    public static int encuentraFormaPagoPorCodigo(Connection con, String codigoFormaPago) throws Exception
    {
        // Returns the id of the payment form with the given code, the last one if several match,
        // or 0 when none matches or the query fails. grabaPago looks up the code DEB once per
        // call.
        int idFormaPago=0;
        String sql = "";
        try
        {
            sql="SELECT id_forma_pago \n" +
                    " FROM \n"  +
                    " ADMI_FORMA_PAGO fp\n" +
                    " WHERE \n"  + 
                    " fp.codigo_forma_pago=?";
            PreparedStatement stmt = con.prepareStatement(sql);
            stmt.setString(1, codigoFormaPago);
            ResultSet rset = stmt.executeQuery();
            while( rset.next() )
            {
                idFormaPago = rset.getInt(1);
            }
            rset.close();
            stmt.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return idFormaPago;
    }   
    
    //BUSCA EL ID DEL TIPO DE DOCUMENTO POR EL CODIGO DEL TIPO DE DOCUMENTO
    public static int encuentraTipoDocumentoPorCodigo(Connection con, String codigoTipoDocumento) throws Exception
    {
        // Returns the id of the financial document type with the given code, or 0. grabaPago asks
        // for PAG for invoice payments and for ANT or ANTS for advances.
        int idTipoDoc=0;
        String sql = "";
        try
        {
            sql="SELECT id_tipo_documento \n" +
                    " FROM \n" + 
                    " ADMI_TIPO_DOCUMENTO_FINANCIERO df \n" +
                    " WHERE \n" + 
                    " df.codigo_tipo_documento=?";
            PreparedStatement stmt = con.prepareStatement(sql);
            stmt.setString(1, codigoTipoDocumento);
            ResultSet rset = stmt.executeQuery();
            while( rset.next() )
            {
                idTipoDoc = rset.getInt(1);
            }
            rset.close();
            stmt.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return idTipoDoc;
    } 

    //BUSCA FACTURAS ABIERTAS POR PUNTO POR OFICINA POR EL VALOR TOTAL DE LA FACTURA == VALOR DEBITADO
    public static ArrayList findFacturasAbiertasPorPuntoPorOficinaPorValor(Connection con, int idPunto, int oficinaId, Double valor) throws Exception
    {
        
        InfoDocumentoFinancieroCab factura   = null;
        ArrayList Lista         = new ArrayList();
        String criterio         = "";        
        // The value filter is added only for a positive value, and the second parameter is bound
        // only in that case, so 0.00 lists every open invoice of the punto. Open means a FAC or
        // FACP document whose estado_impresion_fact is Courier, Activo or Activa. The value is
        // compared with the invoice total, not with its remaining balance.
        if(valor>0)
            criterio            = " AND valor_total=? ";        
        
        try
        {
            String sql          = "SELECT cab.*  FROM  INFO_DOCUMENTO_FINANCIERO_CAB cab, ADMI_TIPO_DOCUMENTO_FINANCIERO atdf " +
                                  " WHERE cab.tipo_Documento_Id=atdf.id_tipo_documento AND \n" +
                                  " atdf.codigo_Tipo_Documento in('FAC','FACP') AND  " +
                                  " cab.estado_impresion_fact in ('Courier','Activo','Activa')  AND cab.punto_id=? "+criterio;
            PreparedStatement stmt  = con.prepareStatement(sql);
            stmt.setInt(1,idPunto);
            if(valor>0) stmt.setDouble(2,valor);                       
           
            ResultSet rset = stmt.executeQuery();
            System.out.println(sql);
            while( rset.next() )
            {
                factura  = new InfoDocumentoFinancieroCab();  
                factura.setIdDocumento(rset.getInt("id_documento"));
                factura.setEstadoImpresionFact(rset.getString("estado_impresion_fact"));
                factura.setNumeroFacturaSri(rset.getString("numero_factura_sri"));
                factura.setValorTotal(rset.getDouble("valor_total"));
                factura.setPuntoId(rset.getInt("punto_id"));
                Lista.add(factura);
            }
            rset.close();
            stmt.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return Lista;
    }
    
    /**
     * Returns one punto of the client that is flagged S as billing parent. ROWNUM<=1 limits the
     * result to one row with no ordering, so when several puntos qualify, which one comes back is
     * not fixed. With none, the result keeps the values of a new InfoPunto, and grabaPago checks
     * for an id above 0.
     */
    public static InfoPunto findPrimerPtoClientePadreActivoPorPersonaEmpresaRolId(Connection con, int personaEmpresaRolId) throws Exception
    {
        InfoPunto punto          = new InfoPunto();
        try
        {            
            String sql          = "SELECT *  FROM  INFO_PUNTO pto, INFO_PUNTO_DATO_ADICIONAL ptod " +
                                  " WHERE pto.id_punto=ptod.punto_id " +
                                  " AND ptod.ES_PADRE_FACTURACION='S' " +
                                  " AND pto.persona_empresa_rol_id="+personaEmpresaRolId+
                                  " AND ROWNUM<=1";
            
            PreparedStatement stmt  = con.prepareStatement(sql);
            ResultSet rset = stmt.executeQuery();
            while( rset.next() )
            {
                punto.setID_PUNTO(rset.getInt("id_punto"));
            }
                        
            rset.close();
            stmt.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return punto;
    }
    
    
    /**
     * If no row matches, the result is "--0000000", and alterarNumeracion changes no rows.
     */
    public static String obtieneNumeracion(Connection con,String codigo, int oficina_id, String id_empresa) throws Exception
    {        
        String numeracion_uno   = "";
        String numeracion_dos   = "";
        int secuencia           = 0;
        String numeracion       = "";
        
        // The number is built from the last matching ADMI_NUMERACION row for the code, office and
        // company.
        String sql              = "SELECT numeracion_uno, numeracion_dos, secuencia FROM admi_numeracion where codigo=? and oficina_id=? and empresa_id=?";
        PreparedStatement stmt1 = con.prepareStatement(sql);
        stmt1.setString(1, codigo);
        stmt1.setInt(2, oficina_id);
        stmt1.setString(3, id_empresa);
        ResultSet rset_numeracion = stmt1.executeQuery();
        while( rset_numeracion.next() )
        {
            numeracion_uno      = rset_numeracion.getString("numeracion_uno");
            numeracion_dos      = rset_numeracion.getString("numeracion_dos");
            secuencia           = rset_numeracion.getInt("secuencia");
        }
        rset_numeracion.close();
        stmt1.close();
        
        /* OBTENGO SECUENCIA*/
        String secuencia_modificada = String.format("%7s", secuencia).replace(' ', '0');
        // The sequence is left-padded with zeros to at least seven digits, so parts 001 and 002
        // with sequence 42 give 001-002-0000042, and a sequence of 12345678 keeps all eight
        // digits. The stored value is returned as it is and then raised by one for the next call.
        numeracion                  = numeracion_uno + "-" + numeracion_dos + "-" + secuencia_modificada;
        
        /* ACTUALIZO TABLA NUMERACION */
        alterarNumeracion(con,secuencia + 1,oficina_id,id_empresa,codigo);
        
        return numeracion;
    }
    
    /**
     * Sets the sequence for the code, office and company on the connection it is given. In
     * grabaPago that is the financial connection with autocommit off, so the raised sequence is
     * committed or rolled back together with the payment that used it.
     */
    public static void alterarNumeracion(Connection conComercial,int valor,int oficina_id, String empresa_id, String codigo) throws Exception
    {        
        PreparedStatement pstm = conComercial.prepareStatement("update ADMI_NUMERACION set secuencia=? where CODIGO=? and oficina_id=? and empresa_id=?");
        pstm.setInt(1, valor);
        pstm.setString(2, codigo);
        pstm.setInt(3, oficina_id);
        pstm.setString(4, empresa_id);
        pstm.executeUpdate();
        pstm.close();
    }

    /**
     * Rounds to the given number of decimals with Math.rint, which rounds halves to the even
     * neighbour. With 2 digits, 12.3456 gives 12.35 and 0.125 gives 0.12. Every money comparison
     * in this class goes through it with 2 digits.
     */
    public static double redondear(double numero, int digitos) {
        int cifras = (int) Math.pow(10, digitos);
        return Math.rint(numero * cifras) / cifras;
    }
        
    /**
     * True when Character.isDigit accepts every character. An empty text is true, which is why
     * leeArchivo also checks the length before adding a zero.
     */
    public static boolean isNumeric(String str) {
        for (char c : str.toCharArray()) {
            if (!Character.isDigit(c))
                return false;
        }
        return true;
    }
    
    /**
     * Compares the login in upper case on both sides and keeps only the contact forms described as
     * CORREO ELECTRONICO, in any letter case. A query error is printed, and the text gathered so
     * far is returned.
     */
    public static String buscaFormasContactoPorUsuario(Connection con, String loginUsuario) throws Exception
    {
        String correos="";
        try
        {
            String sql               = "SELECT pfc.valor  FROM  INFO_PERSONA p, INFO_PERSONA_FORMA_CONTACTO pfc, ADMI_FORMA_CONTACTO afc " +
                                  " WHERE p.id_persona=pfc.persona_id AND pfc.forma_contacto_id=afc.id_forma_contacto" +
                                  " AND UPPER(p.login) = ?" +
                                  " AND UPPER(afc.descripcion_forma_contacto)='CORREO ELECTRONICO'";
                PreparedStatement stmt   = con.prepareStatement(sql);
                stmt.setString(1, loginUsuario.toUpperCase());
                ResultSet rset = stmt.executeQuery();
                while( rset.next() )
                {
                    // Every email address of the user is added, each followed by a comma, which
                    // leeArchivo removes before sending the mail.
                    correos     +=rset.getString("valor")+",";
                }
                rset.close();
                stmt.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return correos;
    }
    
    /**
     * True when Double.parseDouble accepts the text, which includes whole numbers, signs,
     * exponents such as 1e3 and surrounding blanks. An empty text is false. A null input throws
     * NullPointerException, which is not caught here.
     */
    public static boolean esDecimal(String cad) {
        try {
            Double.parseDouble(cad);
            return true;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }
    
    /**
     * True only for whole numbers that fit in an int, so 10.5 and 3000000000 are false here and
     * are left to esDecimal in leeArchivo.
     */
    public static boolean esNumerico(String cad) {
        try {
            Integer.parseInt(cad);
            return true;
        } catch (NumberFormatException nfe) {
            return false;
        }
    }
    
    /**
     * Creates one ReconectarCliente batch on the infraestructura connection, with one detail per
     * punto id, and then links the debit header to it on the financial connection. When the
     * company prefix equals the one value tested here, the batch and its details start as Activo
     * with last-change data filled in; otherwise they start as Pendiente. Any error is printed and
     * not passed on, so leeArchivo carries on after it.
     */
    public static void grabaPuntosReactivacion(ArrayList arrPuntos, Connection conInfraestructura, Connection conFinanciero, int empresaId, String fechaActual,String usuario, int idDebitoCab,String prefijoEmpresa) throws Exception
    {
        try
        {       
            int indicePuntos=0;
            // These commits also apply any pending work on conFinanciero. This runs after
            // leeArchivo's commit, so that connection has nothing pending here.
            conInfraestructura.setAutoCommit(false);
            conFinanciero.setAutoCommit(false);
            InfoProcesoMasivoCab procesoMasivoCab = new InfoProcesoMasivoCab();
            // The punto count is the list size, and the service count is always 0.
            procesoMasivoCab.setCantidadPuntos(arrPuntos.size());
            procesoMasivoCab.setEmpresaId(empresaId);
            procesoMasivoCab.setCantidadServicios(0);
            if( "TTCO".equals(prefijoEmpresa.toUpperCase()) )
            {
            procesoMasivoCab.setEstado("Activo");
            procesoMasivoCab.setFeUltMod(fechaActual);
            procesoMasivoCab.setUsrUltMod(usuario);
            }
            else
            procesoMasivoCab.setEstado("Pendiente");
            
            procesoMasivoCab.setTipoProceso("ReconectarCliente");
            procesoMasivoCab.setFeCreacion(fechaActual);
            procesoMasivoCab.setUsrCreacion(usuario);
            procesoMasivoCab.setIpCreacion("127.0.0.1");
            procesoMasivoCab.setValorDeuda(0.00);
            // The header is inserted first because each detail below takes the batch id read after
            // this insert.
            procesoMasivoCab.insertar(conInfraestructura);          
            
            for(indicePuntos=0;indicePuntos<arrPuntos.size();indicePuntos++)
            {
                InfoProcesoMasivoDet procesoMasivoDet = new InfoProcesoMasivoDet();
                if( "TTCO".equals(prefijoEmpresa.toUpperCase()) )
                {
                procesoMasivoDet.setEstado("Activo");
                procesoMasivoDet.setFeUltMod(fechaActual);
                procesoMasivoDet.setUsrUltMod(usuario);
                }
                else
                    procesoMasivoDet.setEstado("Pendiente");
                
                procesoMasivoDet.setFeCreacion(fechaActual);
                procesoMasivoDet.setIpCreacion("127.0.0.1");
                procesoMasivoDet.setProcesoMasivoCabId(procesoMasivoCab.getIdProcesoMasivoCab());
                procesoMasivoDet.setPuntoId(Integer.parseInt(arrPuntos.get(indicePuntos).toString()));
                procesoMasivoDet.setUsrCreacion(usuario);
                procesoMasivoDet.insertar(conInfraestructura);
            }
            
            InfoDebitoCab debitoCab = new InfoDebitoCab();
            debitoCab.setIdDebitoCab(idDebitoCab);
            debitoCab.setProcesoMasivoId(procesoMasivoCab.getIdProcesoMasivoCab());
            // The debit header stores the id of the batch it produced. The two connections are
            // committed one after the other, infraestructura first.
            debitoCab.updateProcesoMasivoId(conFinanciero);
            
            conInfraestructura.commit();
            conFinanciero.commit();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        
    }
    
    /**
     * Spreads one approved debit over the open invoices of the client's puntos that have a
     * positive balance, and keeps any rest as an advance. em is the comercial connection, used for
     * balances and punto data. emfn is the financial one, used for the other lookups, the
     * numbering and every insert and update, so all writes join leeArchivo's transaction.
     * valorPagado holds the amount still to apply and shrinks as invoices are paid.
     */
    public static void grabaPago(String   empresaId, 
                                 int      oficinaId,
                                 String   user,
                                 Connection       em,
                                 Connection       emfn,
                                 InfoDebitoDet    entityDebitoDet,
                                 int      bancoTipoCuentaId,
                                 Double   valorPagado,
                                 String   numeroOrden,
                                 String   fechaProceso,
                                 String   fechaActual,
                                 String   usuario
                                 ) throws Exception
    {
        // An empty order number leaves the advance comment empty, and null gives the plain text.
        // Any other value is appended, so order 123 gives the plain text followed by 123.
        String comentarioAnticipo ="";
        if(numeroOrden!=null){
            if(!numeroOrden.equalsIgnoreCase(""))
                comentarioAnticipo      = "Anticipo generado por debito. "+numeroOrden;                
        }else
            comentarioAnticipo      = "Anticipo generado por debito.";
           
        ArrayList<Integer> puntosConSaldo = new ArrayList<Integer>();
        
        int indice=0;
        
        System.out.println("Buscando puntos de personaEmpresaRol...");
        
        ArrayList ListaPuntos = findByPersonaEmpresaRolId(emfn,entityDebitoDet.getPersonaEmpresaRolId());
        
        InfoPunto ObjetoInfoPunto  = null;
        
        InfoPunto entityPunto           = new InfoPunto();
        InfoDocumentoFinancieroCab entityFacturaAbierta = null;
        
        // Only puntos with an unrounded balance above zero receive payments, so a balance of 0.001
        // still qualifies.
        for( int indicePuntos=0; indicePuntos<ListaPuntos.size(); indicePuntos++)
        {
            ObjetoInfoPunto = (InfoPunto)ListaPuntos.get(indicePuntos);
            
            Double saldo=SubirRespuestaDebitos.obtieneSaldoPorPunto(em, ObjetoInfoPunto.getID_PUNTO() );
            
            if(saldo>0)
                puntosConSaldo.add(ObjetoInfoPunto.getID_PUNTO());
        }        
        
        int idFormaPago = encuentraFormaPagoPorCodigo(emfn,"DEB");
       
        // Puntos are handled in the order findByPersonaEmpresaRolId returned them, so an earlier
        // punto can use up the whole amount before later ones are reached.
        for (indice = 0; indice < puntosConSaldo.size(); indice++) 
        {
            System.out.println("++++++++++++++++++");
            System.out.println("idPunto:"+puntosConSaldo.get(indice));
            System.out.println("++++++++++++++++++");
            System.out.println("valorPagadoInicial:"+redondear(valorPagado,2));
            //busca facturas abiertas por el punto por el valor del pago si hay facturas que coinciden con el monto a debitar    
            ArrayList facturasAbiertas  = findFacturasAbiertasPorPuntoPorOficinaPorValor(emfn,puntosConSaldo.get(indice),oficinaId,valorPagado);
            
            // Invoices whose total equals the full debited amount are preferred, and all open
            // invoices of the punto are taken only when none matches. For example, with 40.00
            // debited and open invoices of 15.00 and 40.00, only the 40.00 invoice is paid.
            if(facturasAbiertas.isEmpty())
            {
                facturasAbiertas        = findFacturasAbiertasPorPuntoPorOficinaPorValor(emfn,puntosConSaldo.get(indice),oficinaId,0.00);
            }
            
            entityPunto = new InfoPunto();
            
            System.out.println("\nTotal Facturas abiertas:"+facturasAbiertas.size());
            
            for(int indiceFact=0;indiceFact<facturasAbiertas.size();indiceFact++)
            {
                entityFacturaAbierta = (InfoDocumentoFinancieroCab)facturasAbiertas.get(indiceFact);
                
                System.out.println("\n-----------------------------------------------------");
                System.out.println("facturasAbiertas.idDocumento:"+entityFacturaAbierta.getIdDocumento()+" facturasAbiertas.puntoId:"+entityFacturaAbierta.getPuntoId());
                System.out.println("-----------------------------------------------------");
                System.out.println("saldoValorPagado:"+redondear(valorPagado,2));
                // Once the amount is used up, the remaining invoices are passed over and no record
                // is written for them.
                if( redondear(valorPagado,2)>0 ){
                    //se toma el punto si hay facturas abiertas
                    Double valorCabeceraPago  = 0.00;
                    Double saldoFactura = 0.00;
                    Double valorPago    = 0.00;
                    String tipoDoc      = "PAG";
                    String estadoPag    = "Cerrado";
                    String comentarioPago = "";
                    
                    // The punto comes from the invoice, and its data is loaded on the comercial
                    // connection. It is also the punto a later advance attaches to.
                    entityPunto.setID_PUNTO(entityFacturaAbierta.getPuntoId());
                    entityPunto.obtenerDatosPunto(em);
                    
                    // This follows the same rule as the advance comment: an empty order number
                    // leaves the payment comment empty.
                    if(numeroOrden!=null){
                        if(!numeroOrden.equalsIgnoreCase(""))
                            comentarioPago      = "Pago generado por debito. "+numeroOrden;                
                    }else
                        comentarioPago      = "Pago generado por debito.";
                    
                    InfoPagoCab entityPagoCab = new InfoPagoCab();
                    
                    entityPagoCab.setPunto_id( entityPunto.getID_PUNTO() );
                    entityPagoCab.setOficinaId(oficinaId);
                    entityPagoCab.setEmpresa_id(empresaId);
                    entityPagoCab.setDebitoDetId(entityDebitoDet.getIdDebitoDet());
                
                    //OBTIENE NUMERACION DE ACUERDO A LO RECIBIDO
                    String numero_de_pago     = obtieneNumeracion(emfn,"PDEB",oficinaId,empresaId);                        
                    // Each invoice payment takes the next PDEB number of the office, so a debit
                    // spread over three invoices uses three numbers.
                    entityPagoCab.setNumeroPago(numero_de_pago);
                
                    // The header is first saved with the full remaining amount. updateValorTotal
                    // below then corrects it to the amount actually applied to this invoice.
                    entityPagoCab.setValorTotal(redondear(valorPagado,2));
                    entityPagoCab.setEstado_pago(estadoPag);
                    entityPagoCab.setComentario_pago(comentarioPago);
                    entityPagoCab.setFe_creacion(fechaActual);
                    entityPagoCab.setUsr_creacion(usuario);
                    entityPagoCab.setTipo_documento_id( encuentraTipoDocumentoPorCodigo(emfn,tipoDoc) );
                
                    // inserta cabecera del pago en info_pago_cab
                    entityPagoCab.insertar(emfn);
                
                    Double totalPagos = 0.00;
                
                    // saldo actual de la factura
                    totalPagos                          = InfoPagoCab.obtieneTotalPagosMasNotasDeCreditoPorFactura(emfn, entityFacturaAbierta.getIdDocumento());
                    // The invoice balance is its total minus the payments and credit notes already
                    // recorded. This includes the header saved just above, whose detail is
                    // inserted only later.
                    saldoFactura                        = entityFacturaAbierta.getValorTotal() - totalPagos;                
                                                     
                    System.out.println("valorFactura:"+redondear(entityFacturaAbierta.getValorTotal(),2));                
                    System.out.println("saldoFactura:"+redondear(saldoFactura,2));
                                                    
                    Boolean ingresaHistorial = false;
                                                
                    // Three cases, compared in cents. With 30.00 left and an invoice balance of
                    // 30.00, the invoice closes and nothing is left. With 50.00 left and a balance
                    // of 20.00, the invoice closes, 20.00 is applied and 30.00 remains. With 10.00
                    // left and a balance of 25.00, the 10.00 is applied, the invoice stays open
                    // and nothing remains.
                    if( redondear(saldoFactura,2) == redondear(valorPagado,2) )
                    { // si el saldo de la factura abierta tiene el mismo valor del pago
                        entityFacturaAbierta.setEstadoImpresionFact("Cerrado");
                        entityFacturaAbierta.updateEstadoImpresionFact(emfn);
                        // The whole remainder is applied here. Subtracting the equal balance
                        // leaves at most a residue below a cent, which the rounded checks treat as
                        // zero.
                        valorPago       = valorPagado;
                        valorPagado     = valorPagado - saldoFactura;
                        ingresaHistorial = true;
                    }else if( redondear(saldoFactura,2) < redondear(valorPagado,2) )
                    {                        
                        entityFacturaAbierta.setEstadoImpresionFact("Cerrado");
                        entityFacturaAbierta.updateEstadoImpresionFact(emfn);
                        valorPago       = saldoFactura;
                        valorPagado     = valorPagado - saldoFactura;
                        ingresaHistorial = true;
                        
                    }else 
                    {
                        valorPago       = valorPagado;
                        // Subtracting the value from itself sets the remainder to zero, so this is
                        // the last invoice that receives money.
                        valorPagado     = valorPago - valorPago;
                    }

                    // History is written only for invoices this payment closes. A partial payment
                    // leaves no document history.
                    if(ingresaHistorial){
                        //SE INGRESA EL HISTORIAL DE LA FACTURA CERRADA
                        InfoDocumentoHistorial historialFactura     = new InfoDocumentoHistorial();
                        historialFactura.setDocumentoId(entityFacturaAbierta.getIdDocumento());
                        historialFactura.setEstado(entityFacturaAbierta.getEstadoImpresionFact());
                        historialFactura.setFeCreacion(fechaActual);
                        historialFactura.setUsrCreacion(usuario);

                        historialFactura.insertar(emfn);
                    }

                    InfoPagoDet entityPagoDet           = new InfoPagoDet();

                    // valorCabeceraPago starts at zero for each invoice, so the header total ends
                    // equal to this one detail's value.
                    valorCabeceraPago                   = valorCabeceraPago + valorPago;

                    entityPagoDet.setPagoId(entityPagoCab.getIdPago());
                    entityPagoDet.setDepositado("N");
                    entityPagoDet.setFeCreacion(fechaActual);
                    // The deposit date is set only when fechaProceso is given. The creation date
                    // is always the run's timestamp.
                    if( fechaProceso!=null && !fechaProceso.equalsIgnoreCase("") )
                        entityPagoDet.setFeDeposito(fechaProceso);
                    entityPagoDet.setUsrCreacion(usuario);
                    entityPagoDet.setFormaPagoId(idFormaPago);
                    entityPagoDet.setValorPago(redondear(valorPago,2));
                    entityPagoDet.setBancoTipoCuentaId(bancoTipoCuentaId);
                    entityPagoDet.setNumeroReferencia(numeroOrden);
                    // The payment records the account or card number stored on the debit detail.
                    entityPagoDet.setNumeroCuentaBanco(entityDebitoDet.getNumeroTarjetaCuenta());
                    entityPagoDet.setComentario(comentarioPago);
                    entityPagoDet.setEstado(estadoPag);
                    // The detail points at the invoice it pays through the invoice's document id.
                    entityPagoDet.setReferenciaId(entityFacturaAbierta.getIdDocumento());
                    // inserta detalle del pago en info_pago_det
                    entityPagoDet.insertar(emfn);
                                                
                    // upadte del valor total en caberera                
                    entityPagoCab.setValorTotal(redondear(valorCabeceraPago,2));
                    // With 50.00 remaining and an invoice balance of 20.00, the header saved as
                    // 50.00 is changed here to 20.00.
                    entityPagoCab.updateValorTotal(emfn);                    
                                                
                    // inserto patra mantener el historial
                    InfoPagoHistorial entityPagoHistorial = new InfoPagoHistorial();

                    entityPagoHistorial.setEstado(estadoPag);
                    entityPagoHistorial.setUsr_creacion(usuario);
                    entityPagoHistorial.setObservacion(comentarioPago);
                    entityPagoHistorial.setFe_creacion(fechaActual);
                    entityPagoHistorial.setPago_id(entityPagoCab.getIdPago());

                    // Each invoice payment gets its own header, detail and Cerrado history row.
                    entityPagoHistorial.insertar(emfn);
                }
            }
        }            
        
        // Whatever is left after the invoices becomes a single advance rounded to cents. That is
        // the whole amount when no punto had a positive balance or no punto had an open invoice.
        if(redondear(valorPagado,2)>0 ){
            System.out.println("\nCrea Anticipo...");
            System.out.println("...................................");
            InfoPagoCab entityAnticipoCab = new InfoPagoCab();
            String tipoDocumento        = "ANTS";
            
            // entityPunto is recreated for each punto in the loop above and filled only when an
            // invoice received money. So this uses the last punto only if its invoice loop paid
            // something.
            if(entityPunto.getID_PUNTO()>0) {
                tipoDocumento = "ANT";
                entityAnticipoCab.setPunto_id(entityPunto.getID_PUNTO());
            }else {
                // Without a punto from the invoice loop, the client's first billing-parent punto
                // is used. If there is none, the advance stays ANTS and no punto is set.
                entityPunto = findPrimerPtoClientePadreActivoPorPersonaEmpresaRolId(em, entityDebitoDet.getPersonaEmpresaRolId());
                if(entityPunto.getID_PUNTO()>0){
                    tipoDocumento = "ANT";
                    entityAnticipoCab.setPunto_id(entityPunto.getID_PUNTO());
                }
            }            
            
            System.out.println("tipoDocumento:"+tipoDocumento);
            
            entityAnticipoCab.setEmpresa_id(empresaId);
            // Invoice payments are Cerrado, but the advance, its detail and its history are
            // Pendiente.
            entityAnticipoCab.setEstado_pago("Pendiente");
            entityAnticipoCab.setFe_creacion(fechaActual);
            entityAnticipoCab.setDebitoDetId(entityDebitoDet.getIdDebitoDet());
            
            //OBTIENE NUMERACION DE ACUERDO A LO RECIBIDO
            String numero_de_anticipo           = obtieneNumeracion(emfn,"ADEB",oficinaId,empresaId);
            entityAnticipoCab.setTipo_documento_id(encuentraTipoDocumentoPorCodigo(emfn,tipoDocumento));
            entityAnticipoCab.setNumeroPago(numero_de_anticipo);
            
            entityAnticipoCab.setOficinaId(oficinaId);
            entityAnticipoCab.setUsr_creacion(usuario);
                                    
            entityAnticipoCab.setValorTotal(redondear(valorPagado,2));
            entityAnticipoCab.setComentario_pago(comentarioAnticipo);
            
            entityAnticipoCab.insertar(emfn);
            
            // inserta detalle del anticipo en info_pago_det            
            InfoPagoDet entityAnticipoDet = new InfoPagoDet();
            
            entityAnticipoDet.setEstado("Pendiente");
            entityAnticipoDet.setFeCreacion(fechaActual);
            
            if( fechaProceso!=null && !fechaProceso.equalsIgnoreCase("") )
                entityAnticipoDet.setFeDeposito(fechaProceso);
                
            entityAnticipoDet.setUsrCreacion(usuario);
            entityAnticipoDet.setValorPago(redondear(valorPagado,2));
            entityAnticipoDet.setBancoTipoCuentaId(bancoTipoCuentaId);
            entityAnticipoDet.setNumeroReferencia(numeroOrden);
            entityAnticipoDet.setNumeroCuentaBanco(entityDebitoDet.getNumeroTarjetaCuenta());
            entityAnticipoDet.setComentario(comentarioAnticipo);
            entityAnticipoDet.setDepositado("N");
            // The detail is tied to the advance through the header id read after the advance's
            // insert.
            entityAnticipoDet.setPagoId(entityAnticipoCab.getIdPago());
                                    
            entityAnticipoDet.setFormaPagoId(idFormaPago);
            entityAnticipoDet.insertar(emfn);
                                                
            //inserta historial en info_pago_historial
            InfoPagoHistorial entityPagoHistorial = new InfoPagoHistorial();
            entityPagoHistorial.setEstado("Pendiente");
            entityPagoHistorial.setUsr_creacion(usuario);
            entityPagoHistorial.setObservacion(comentarioAnticipo);
            entityPagoHistorial.setFe_creacion(fechaActual);
            entityPagoHistorial.setPago_id(entityAnticipoCab.getIdPago());
            entityPagoHistorial.insertar(emfn);
        }       
    }
    
    /**
     * Decodes the Base64 input and encodes the bytes again, then builds the result one character
     * at a time from that text and the salt. Only NumberFormatException is caught, and then the
     * text built so far is returned; any other exception reaches the caller.
     */
    public static String desencripta(String sal, String cadenaEncriptada) {
        String cadenaDesencriptada = "";
        try {
            byte[] decoded = Base64.decodeBase64(cadenaEncriptada);
            String cadena = Base64.encodeBase64String(decoded);
            for (int i = 0; i < cadena.length(); i++) {
                String letra = cadena.substring(i, 1);
                String keychar = sal.substring(i % sal.length() - 1, 1);
                letra += (char) (letra.charAt(0) - keychar.charAt(0));
                cadenaDesencriptada += letra;
            }
            return cadenaDesencriptada;
        } catch (NumberFormatException nfe) {
            return cadenaDesencriptada;
        }
    }
}
