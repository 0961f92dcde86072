/*
 * Builds and sends one e-mail, all from the constructor. It reads the SMTP host and port from
 * system properties on each call, sets the comma-separated recipients and optional copies, and
 * sends either plain text or a multipart body that carries the given files as attachments. Any
 * failure is caught and printed, whether it is a bad address, an unreadable attachment or a
 * refused connection. So the caller never receives an exception and cannot tell from the call
 * whether the mail left.
 */
package ec.telconet.telcos.enviaemail;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Envia un correo por SMTP al crearse. El servidor se toma de las propiedades del sistema
 * mail.smtp.host y mail.smtp.port (por defecto localhost:25). Un correo que no se puede enviar
 * solo se informa en consola.
 */
public class EnviaEmail
{
    public EnviaEmail(String remitente, String copia, String destinatarios, String asunto, String cuerpo, String[] archivos)
    {
        try
        {
            Properties propiedades = new Properties();
            propiedades.put("mail.smtp.host", System.getProperty("mail.smtp.host", "localhost"));
            propiedades.put("mail.smtp.port", System.getProperty("mail.smtp.port", "25"));
            MimeMessage mensaje = new MimeMessage(Session.getInstance(propiedades));
            mensaje.setFrom(new InternetAddress(remitente));
            mensaje.setRecipients(Message.RecipientType.TO, InternetAddress.parse(destinatarios));
            // A null or blank copia leaves the CC header out entirely.
            if (copia != null && !copia.trim().isEmpty())
            {
                mensaje.setRecipients(Message.RecipientType.CC, InternetAddress.parse(copia));
            }
            mensaje.setSubject(asunto);
            // With no files the body stays a single text part instead of a multipart holding only
            // the text.
            if (archivos == null || archivos.length == 0)
            {
                mensaje.setText(cuerpo);
            }
            else
            {
                MimeMultipart partes = new MimeMultipart();
                MimeBodyPart texto = new MimeBodyPart();
                texto.setText(cuerpo);
                partes.addBodyPart(texto);
                // Each path becomes its own part after the text part, in array order. attachFile
                // reads the file from disk, so one missing path lands in the catch and nothing is
                // sent.
                for (String archivo : archivos)
                {
                    MimeBodyPart adjunto = new MimeBodyPart();
                    adjunto.attachFile(archivo);
                    partes.addBodyPart(adjunto);
                }
                mensaje.setContent(partes);
            }
            Transport.send(mensaje);
        }
        catch (Exception e)
        {
            System.out.println("No se pudo enviar el correo: " + e);
        }
    }
}
