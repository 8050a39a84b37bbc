/*
 * Sends mail through MailUtil to a GreenMail server started once for the class and checks what
 * arrives. Each test takes a MailUtil from mail(), which points it at the server's ports and sets
 * a recipient and an HTML body; send, sendWithFile and sendToAdmin return true or false and the
 * received messages are inspected. The mailboxes are purged and SMTP auth is cleared before every
 * test, since both persist across tests.
 */
package cn.com.zalneza.fall.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.DummySSLSocketFactory;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.Message;
import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Security;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * MailUtil against GreenMail's SMTP, SMTPS and POP3 servers on loopback. The shipped settings
 * name the user admin@localhost; each test points the ports at GreenMail.
 */
class MailUtilTest {

    /**
     * Static so one server serves every test in the class.
     */
    static GreenMail greenMail;

    @TempDir
    Path dir;

    @BeforeAll
    static void start() {
        // the JVM's default SSL socket factory trusts GreenMail's own certificate
        Security.setProperty("ssl.SocketFactory.provider", DummySSLSocketFactory.class.getName());
        // dynamicPort takes free ports in place of the fixed test ports, so the tests read the
        // real ports from the server.
        greenMail = new GreenMail(ServerSetup.dynamicPort(new ServerSetup[] { ServerSetupTest.SMTP, ServerSetupTest.SMTPS,
                ServerSetupTest.POP3 }));
        greenMail.start();
        // The account name and address match the shipped settings; secret is the password POP
        // login and SMTP auth use.
        greenMail.setUser("admin@localhost", "admin@localhost", "secret");
    }

    @AfterAll
    static void stop() {
        greenMail.stop();
    }

    @BeforeEach
    void clean() throws Exception {
        // Purging makes every message count start from zero.
        greenMail.purgeEmailFromAllMailboxes();
        // MailUtil keeps its settings in the JVM's system properties; start each test without auth
        System.getProperties().remove("mail.smtp.auth");
    }

    private MailUtil mail() {
        MailUtil mail = new MailUtil();
        // The ports change on each run, so they are set from the running server.
        mail.setSMTPPort(greenMail.getSmtp().getPort());
        mail.setPOPPort(greenMail.getPop3().getPort());
        mail.setTo("to@localhost");
        mail.setBody("<p>请确认</p>");
        return mail;
    }

    private static String recipients(MimeMessage message) throws Exception {
        return Arrays.toString(message.getAllRecipients());
    }

    @Test
    void sendDeliversTheHtmlBodyToToCcAndTheSender() throws Exception {
        MailUtil mail = mail();
        mail.setCc("cc@localhost");
        assertTrue(mail.send());
        // Waits up to 5 seconds for three deliveries and returns false if they don't all arrive.
        assertTrue(greenMail.waitForIncomingEmail(5000, 3));
        // the third copy goes to the sender, who stands in no header
        MimeMessage[] received = greenMail.getReceivedMessages();
        assertEquals(3, received.length);
        // Every copy is the same message, so the first is enough to check the headers.
        MimeMessage message = received[0];
        assertEquals("【数通云课】修改密码确认邮件", message.getSubject());
        // To comes before Cc in the recipient list, and the sender's address appears in neither.
        assertEquals("[to@localhost, cc@localhost]", recipients(message));
        assertEquals("admin@localhost", message.getFrom()[0].toString());
        Multipart body = (Multipart) message.getContent();
        // The body is sent as a multipart whose first part is the HTML.
        assertTrue(body.getBodyPart(0).getContentType().startsWith("text/html"));
        assertEquals("<p>请确认</p>", body.getBodyPart(0).getContent());
    }

    @Test
    void sendWithFileAfterPopLoginAndSmtpAuthDeliversTheAttachments() throws Exception {
        File report = dir.resolve("report.txt").toFile();
        Files.write(report.toPath(), "report body".getBytes(StandardCharsets.UTF_8));
        File data = dir.resolve("data.csv").toFile();
        Files.write(data.toPath(), "a,b".getBytes(StandardCharsets.UTF_8));
        MailUtil mail = mail();
        // POP login before sending and SMTP auth are both on, so this path logs in with the
        // shipped password.
        mail.setIsPOPBeforeSTMP(true);
        mail.setIsSMTPAuth(true);
        mail.setFile(report.getAbsolutePath());
        mail.setFile(data.getAbsolutePath());
        assertTrue(mail.sendWithFile());
        // With no Cc, two copies arrive.
        assertTrue(greenMail.waitForIncomingEmail(5000, 2));
        // Picks the recipient's copy out of the two.
        Multipart parts = (Multipart) greenMail.getReceivedMessagesForDomain("to@localhost")[0].getContent();
        // The HTML body comes first, then the attachments in the order they were added.
        assertEquals(3, parts.getCount());
        assertEquals("<p>请确认</p>", parts.getBodyPart(0).getContent());
        assertEquals("report.txt", parts.getBodyPart(1).getFileName());
        assertEquals("data.csv", parts.getBodyPart(2).getFileName());
        assertEquals("a,b", new String(parts.getBodyPart(2).getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    @Test
    void sendToAdminDelivers() throws Exception {
        MailUtil mail = mail();
        // clearTo drops the to@localhost that mail() set.
        mail.clearTo();
        mail.setTo("admin@localhost");
        mail.setSubject("new user");
        assertTrue(mail.sendToAdmin());
        assertTrue(greenMail.waitForIncomingEmail(5000, 1));
        MimeMessage message = greenMail.getReceivedMessages()[0];
        assertEquals("new user", message.getSubject());
        assertEquals("admin@localhost", message.getRecipients(Message.RecipientType.TO)[0].toString());
    }

    @Test
    void popBeforeSmtpNeedsTheRightPassword() throws Exception {
        MailUtil mail = mail();
        mail.setIsPOPBeforeSTMP(true);
        // With POP-before-SMTP on, the right password logs in and the wrong one is refused.
        assertTrue(mail.popbeforesmtp());
        mail.setPassword("wrong");
        assertFalse(mail.popbeforesmtp());
        // Once the POP login fails, neither send method delivers anything.
        assertFalse(mail.send());
        assertFalse(mail.sendToAdmin());
        assertEquals(0, greenMail.getReceivedMessages().length);
    }

    @Test
    void noRecipientSendsNothing() throws Exception {
        MailUtil mail = mail();
        mail.clearTo();
        // With no recipient both send methods return false without sending.
        assertFalse(mail.send());
        assertFalse(mail.sendWithFile());
        assertEquals(0, greenMail.getReceivedMessages().length);
    }

    @Test
    void smtpOverSslSends() throws Exception {
        MailUtil mail = mail();
        mail.setIsSMTPoverSSL(true);
        // The SMTPS port replaces the plain SMTP port that mail() set.
        mail.setSMTPPort(greenMail.getSmtps().getPort());
        assertTrue(mail.send());
        assertTrue(greenMail.waitForIncomingEmail(5000, 2));
    }
}
