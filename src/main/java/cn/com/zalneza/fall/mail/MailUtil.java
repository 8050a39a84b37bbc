/*
 * Sends email through JavaMail over SMTP or SMTPS, with an optional POP login beforehand. The
 * constructor loads server, account and connection flags from the MailProperties singleton.
 * Callers then add recipients and a body and call send, sendWithFile or sendToAdmin. Each send
 * checks isParametersSet, runs popbeforesmtp when enabled, and writes host, port, timeout, auth,
 * STARTTLS and SSL keys into the JVM-wide System properties. It then builds a Session, assembles a
 * MimeMessage and hands it to a Transport. Recipient and attachment lists stay on the instance
 * between sends until they are cleared.
 */
package cn.com.zalneza.fall.mail;

import com.sun.net.ssl.internal.ssl.Provider;

import java.net.InetAddress;
import java.security.Security;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

public class MailUtil {

	/*
	 * 工具
	 */
	/**
	 * デフォルトコンテント形式
	 */
	public static final String DEFAULT_CONTENT_TYPE = "text/plain";
	/**
	 * デフォルト文字セット
	 */
	public static final String DEFAULT_CHARSET = "UTF-8";
	/**
	 * コンテントタイプのヘッダ
	 */
	public static final String CONTENT_TYPE = "Content-Type";
	/**
	 * 合法送信者の名前がいない
	 */
	public static final int NOSENDER = 0;
	/**
	 * 合法送信者の名前がある
	 */
	public static final int SENDER = 1;
	/**
	 * 受信者がいない
	 */
	public static final int NORECIEVER = 0;
	/**
	 * 受信者がToに含まれる
	 */
	public static final int TO_RECIEVER = 1;
	/**
	 * 受信者がccに含まれる
	 */
	public static final int CC_RECIEVER = 2;
	/**
	 * 受信者がbccに含まれる
	 */
	public static final int BCC_RECIEVER = 3;

	/**
	 * init send email prop
	 */
	public MailUtil() {
		// Field initializers further down run before this constructor body, so every value set
		// here replaces those defaults.
		MailProperties.getInstance().initialize(true);
		Properties mailProps = MailProperties.getInstance().getProperties();
		

		setUsername(mailProps.getProperty("authmailuser"));// 登录的邮箱
		setPassword(mailProps.getProperty("authpassword"));// 登录的邮箱密码
		//邮箱发件人       
		setFrom(mailProps.getProperty("authmailuser"));
		// The sender address is also added as a BCC recipient, so each message sent by this
		// instance is copied to the login account unless clearBcc or clearRecipient is called.
		setBcc(mailProps.getProperty("authmailuser"));
		//邮箱服务器信息
		setPOPServer(mailProps.getProperty("pop3server"));//POP3服务器地址
		// Long.valueOf throws NumberFormatException when the port property is missing or not
		// numeric, so construction fails in that case.
		setPOPPort(Long.valueOf(mailProps.getProperty("pop3serverport")));//POP3服务器端口
		setSMTPServer(mailProps.getProperty("smtpserver"));//SMTP服务器地址
		setSMTPPort(Long.valueOf(mailProps.getProperty("smtpserverport")));//SMTP服务器端口
		//邮箱设置
		setSourceMailCharSet(DEFAULT_CHARSET);
		setSourceMailContentType(DEFAULT_CONTENT_TYPE);

		//接続設定
		setIsSMTPAuth(Boolean.valueOf(mailProps.getProperty("usesmtpauth")));//SMTPAuthの証使用アリ
		setIsPOPBeforeSTMP(Boolean.valueOf(mailProps.getProperty("usepopbeforesmtp")));//POP b4 SMTPの証使用アリ
		setIsSMTPoverSSL(Boolean.valueOf(mailProps.getProperty("smtpoverssl")));//SMTP over SSL接続アリ
		setIsPOPoverSSL(Boolean.valueOf(mailProps.getProperty("pop3overssl")));//POP3 over SSL接続アリ
		setIsSSLCertificated(Boolean.valueOf(mailProps.getProperty("trustuncertificated")));//サーバの証明証有効ナシ
		//デバッグモード設定
		setIsDebug(Boolean.valueOf(mailProps.getProperty("debug")));

		// Default subject for every message from this instance; setSubject replaces it before a
		// send.
		setSubject("【数通云课】修改密码确认邮件");
	}

	private String sourceMailCharSet = DEFAULT_CHARSET;
	private String sourceMailContentType = DEFAULT_CONTENT_TYPE;

	private String SMTPServer = null;
	private String POPServer = null;

	private boolean isSMTPAuth = false;
	private boolean isPOPBeforeSTMP = false;
	private boolean isPOPoverSSL = false;
	private boolean isSMTPoverSSL = false;
	private boolean isSSLCertificated = false;

	private long SMTPPort = 25;
	private long POPPort = 110;

	/**
	 * A value of -1 means unset: the timeout keys are written only when the value differs from -1,
	 * and JavaMail reads them as milliseconds.
	 */
	private int SMTPConnectionTimeout = -1;
	private int POPConnectionTimeout = -1;
	private int SMTPTimeout = -1;
	private int POPTimeout = -1;

	private boolean StartTLS = false;

	private String from = null;

	private String username = null;
	private String password = null;
	/**
	 * Used as the display name of the From address, encoded with sourceMailCharSet.
	 */
	private String personal = "";

	private String subject = null;
	private String body = null;

	// メールの受信者格納用arraylist
	private ArrayList arTo = new ArrayList();
	// メールのcc格納用のarraylist
	private ArrayList arCc = new ArrayList();
	// メールのBCC格納用のarraylist
	private ArrayList arBcc = new ArrayList();
	// アタッチファイルの格納用のarraylist
	private ArrayList arFile = new ArrayList();

	private boolean isDebug = false;



	public void setSourceMailCharSet(String sourceMailCharSet) {
		this.sourceMailCharSet = sourceMailCharSet;
	}

	public String getSourceMailCharSet() {
		return sourceMailCharSet;
	}

	public void setSourceMailContentType(String sourceMailContentType) {
		this.sourceMailContentType = sourceMailContentType;
	}

	public String getSourceMailContentType() {
		return sourceMailContentType;
	}



	public void setIsSMTPAuth(boolean isSMTPAuth) {
		this.isSMTPAuth = isSMTPAuth;
	}

	public boolean getIsSMTPAuth() {
		return isSMTPAuth;
	}

	public void setIsPOPBeforeSTMP(boolean isPOPBeforeSTMP) {
		this.isPOPBeforeSTMP = isPOPBeforeSTMP;
	}

	public boolean getIsPOPBeforeSTMP() {
		return isPOPBeforeSTMP;
	}

	public void setIsSMTPoverSSL(boolean isSMTPoverSSL) {
		this.isSMTPoverSSL = isSMTPoverSSL;
	}

	public boolean getIsSMTPoverSSL() {
		return isSMTPoverSSL;
	}

	public void setIsPOPoverSSL(boolean isPOPoverSSL) {
		this.isPOPoverSSL = isPOPoverSSL;
	}

	public boolean getIsPOPoverSSL() {
		return isPOPoverSSL;
	}


	public void setIsSSLCertificated(boolean isSSLCertificated) {
		this.isSSLCertificated = isSSLCertificated;
	}

	public boolean getIsSSLCertificated() {
		return isSSLCertificated;
	}



	public void setSMTPServer(String SMTPServer) {
		this.SMTPServer = SMTPServer;
	}

	public String getSMTPServer() {
		return SMTPServer;
	}

	public void setPOPServer(String POPServer) {
		this.POPServer = POPServer;
	}

	public String getPOPServer() {
		return POPServer;
	}



	public void setSMTPPort(long SMTPPort) {
		this.SMTPPort = SMTPPort;
	}

	public long getSMTPPort() {
		return SMTPPort;
	}

	public void setPOPPort(long POPPort) {
		this.POPPort = POPPort;
	}

	public long getPOPPort() {
		return POPPort;
	}



	public void setSMTPTimeout(int SMTPTimeout) {
		this.SMTPTimeout = SMTPTimeout;
	}

	public int getSMTPTimeout() {
		return SMTPTimeout;
	}

	public void setPOPTimeout(int POPTimeout) {
		this.POPTimeout = POPTimeout;
	}

	public int getPOPTimeout() {
		return POPTimeout;
	}



	public void setSMTPConnectionTimeout(int SMTPConnectionTimeout) {
		this.SMTPConnectionTimeout = SMTPConnectionTimeout;
	}

	public int getSMTPConnectionTimeout() {
		return SMTPConnectionTimeout;
	}

	public void setPOPConnectionTimeout(int POPConnectionTimeout) {
		this.POPConnectionTimeout = POPConnectionTimeout;
	}

	public int getPOPConnectionTimeout() {
		return POPConnectionTimeout;
	}



	public void setFrom(String from) {
		this.from = from;
	}

	public String getFrom() {
		return from;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	public void setPersonal(String personal) {
		this.personal = personal;
	}

	public String getPersonal() {
		return personal;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPassword() {
		return password;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getSubject() {
		return subject;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getBody() {
		return body;
	}

	/**
	 * Appends rather than replaces; an address already present by equals is skipped, so
	 * setTo("a@x") twice keeps one entry. Use clearTo to start over.
	 */
	public void setTo(String str) {
		if (arTo.contains(str)) {
			return;
		}
		arTo.add(str);
	}

	/**
	 * Returns the first To address, or null when the list is empty.
	 */
	public String getTo() {
		return this.getTo(0);
	}

	/**
	 * Any index outside 0..size-1 gives null instead of throwing.
	 */
	public String getTo(int index) {
		if (0 <= index && index < arTo.size()) {
			return (String) arTo.get(index);
		} else {
			return null;
		}
	}

	public void clearTo() {
		arTo.clear();
	}

	public void setCc(String str) {
		if (arCc.contains(str)) {
			return;
		}
		arCc.add(str);
	}

	public String getCc() {
		return this.getCc(0);
	}

	public String getCc(int index) {
		if (0 <= index && index < arCc.size()) {
			return (String) arCc.get(index);
		} else {
			return null;
		}
	}

	public void clearCc() {
		arCc.clear();
	}

	public void setBcc(String str) {
		if (arBcc.contains(str)) {
			return;
		}
		arBcc.add(str);
	}

	public String getBcc() {
		return this.getBcc(0);
	}

	public String getBcc(int index) {
		if (0 <= index && index < arBcc.size()) {
			return (String) arBcc.get(index);
		} else {
			return null;
		}
	}

	public void clearBcc() {
		arBcc.clear();
	}

	/**
	 * Empties all three lists, which also drops the BCC copy to the sender added by the
	 * constructor.
	 */
	public void clearRecipient() {
		this.clearTo();
		this.clearCc();
		this.clearBcc();
	}

	/**
	 * Unlike the recipient setters this does not skip duplicates, so a path added twice is
	 * attached twice.
	 */
	public void setFile(String str) {
		arFile.add(str);
	}

	public String getFile() {
		return this.getFile(0);
	}

	public String getFile(int index) {
		if (0 <= index && index < arFile.size()) {
			return (String) arFile.get(index);
		} else {
			return null;
		}
	}

	public void clearFile() {
		arFile.clear();
	}

	public void setIsDebug(boolean isDebug) {
		this.isDebug = isDebug;
	}

	public boolean getIsDebug() {
		return isDebug;
	}

	/**
	 * Starts from System.getProperties(), so every key written here is global to the JVM and stays
	 * set for later sessions. Keys use the protocol name, e.g. mail.smtps.host when SSL is on,
	 * while mail.smtp.localhost always goes under smtp. Only send calls this; sendWithFile and
	 * sendToAdmin repeat the same steps inline.
	 */
	public Properties getProperty(String protocol) {
		//Propertiesオブジェクトの取得
		Properties props = System.getProperties();
		//ホスト（ここではSMTPサーバ）の設定
		props.put("mail." + protocol + ".host", getSMTPServer());
		//ポートの設定（ここではSMTPポート）
		props.setProperty("mail." + protocol + ".port", String.valueOf(getSMTPPort()));
		//HELO/EHLOで名乗るローカルホスト名の設定
		props.put("mail.smtp.localhost", getLocalHostName());
		//タイムアウトの設定（ここではSMTPのみ、指定する場合、通常他より短めにかえる）
		if (this.getSMTPTimeout() != -1) {
			props.setProperty("mail." + protocol + ".timeout", String.valueOf(getSMTPTimeout()));
		}
		if (this.getSMTPConnectionTimeout() != -1) {
			props.setProperty("mail." + protocol + ".connectiontimeout", String.valueOf(getSMTPConnectionTimeout()));
		}
		//SMTP認証設定
		if (this.getIsSMTPAuth()) {
			props.put("mail." + protocol + ".auth", "true");
		}
		//starttls
		if (this.isStartTLS()) {
			props.put("mail." + protocol + ".starttls.enable", "true");
		}
		//SMTP over SSLの設定
		// SSL Provider
		if (getIsSMTPoverSSL()) {
			// Security.addProvider skips a provider whose name is already installed, so repeated
			// sends do not stack copies.
			Security.addProvider(new Provider());
			//SSL Factoryの設定
			String SSL_FACTORY =  "javax.net.ssl.SSLSocketFactory";
			// These socketFactory keys make JavaMail open an SSL socket on the SMTP port; fallback
			// false stops it from retrying with a plain socket.
			props.setProperty("mail." + protocol + ".socketFactory.class", SSL_FACTORY);
			//フォールバックの不使用設定
			props.setProperty("mail." + protocol + ".socketFactory.fallback", "false");
			//ポートの設定（ここではSMTPポート）
			props.setProperty("mail." + protocol + ".socketFactory.port", String.valueOf(getSMTPPort()));
		}

		return props;
	}


	/**
	 * Any exception is printed and yields null. In send, a null message makes sendMessage throw
	 * NullPointerException, which the catch below turns into false.
	 */
	public MimeMessage getMimeMessage(Session session) {
		// The body goes into a single text/html part marked UTF-8, whatever sourceMailCharSet and
		// sourceMailContentType hold.
		MimeMessage message = new MimeMessage(session);
		try {
			// The three-argument InternetAddress encodes the display name with the given charset;
			// an unknown charset throws UnsupportedEncodingException, caught by the last clause
			// below.
			message.setFrom(new InternetAddress(getFrom(), getPersonal(), getSourceMailCharSet()));
			setRecipient(message);
			
			message.setSubject(getSubject(), getSourceMailCharSet());
			message.setSentDate(new Date());



			Multipart mainPart = new MimeMultipart();// 新建一个MimeMultipart对象,用来存放BodyPart对象(事实上可以存放多个)

			BodyPart html = new MimeBodyPart();// 新建一个存放信件内容的BodyPart对象
			html.setContent(getBody(), "text/html; charset=utf-8");// 给BodyPart对象设置内容和格式/编码方式
			mainPart.addBodyPart(html);// 将BodyPart加入到MimeMultipart对象中(可以加入多个BodyPart)

			message.setContent(mainPart);// 把mainPart作为邮件内容
			// saveChanges fills headers such as Message-ID and Content-Type from the content built
			// above, before the transport writes the message.
			message.saveChanges();
			return message;
		}
		catch (AddressException e) {
			e.printStackTrace();
			return null;
		}
		catch (MessagingException e) {
			e.printStackTrace();
			return null;
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	//本文のみメール送信機能
	public boolean send() throws Exception {
		Session session = null;
		Properties props = null;
		MimeMessage message = null;
		Transport transport = null;
		String protocol = null;

		try {
			protocol = this.getSendProtocolName();
			//パラメータの不足チェック
			if (this.isParametersSet() == false) {
				return false;
			}

			//POP before SMTP 認証設定
			if (this.getIsPOPBeforeSTMP() == true) {
				// A failed POP login stops the send with false; exceptions thrown while preparing
				// the POP session are rethrown by the outer catch instead.
				if (this.popbeforesmtp() == false) {

					return false;
				}
			}

			props = this.getProperty(protocol);
			//セッションの取得
			if (this.getIsSMTPAuth()) {
				// SMTP認証設定
				session = Session.getInstance(props, new Authenticator() {
					protected PasswordAuthentication getPasswordAuthentication() {
						return new PasswordAuthentication(getUsername(), getPassword());
					}
				});
			}
			else {
				// getDefaultInstance returns one JVM-wide session; after the first call, later
				// calls get that same session and the properties it was created with.
				session = Session.getDefaultInstance(props, null);
			}
			session.setDebug(this.getIsDebug());

			//MimeMessageの設定
			message = this.getMimeMessage(session);
			//送信
			try {
				// protocol already carries the SSL choice (smtp or smtps).
				transport = session.getTransport(protocol);
				// With no arguments connect takes host and port from the session properties and
				// credentials from the authenticator.
				transport.connect();
				// getAllRecipients includes To, Cc and Bcc, so BCC addresses receive the message
				// even though they are not listed in a visible header.
				transport.sendMessage(message, message.getAllRecipients());
				transport.close();

				// Clearing the reference tells the finally block that the transport is already
				// closed.
				transport = null;
				
				return true;
			}
			catch (AddressException e) {
				e.printStackTrace();
				return false;
			}
			catch (MessagingException e) {
				e.printStackTrace();
				return false;
			}
			catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		catch (Exception ex) {
			// Reached only by failures outside the inner try, such as popbeforesmtp or session
			// setup; they are printed and passed on to the caller.
			ex.printStackTrace();
			throw ex;
		}
		finally {
			// A transport still set here was opened but not closed because connect or sendMessage
			// failed.
			if (transport != null) {
				transport.close();
			}

			protocol = null;
			session = null;
			props = null;
			message = null;
			transport = null;
		}
	}

	//添付ファイル付きメール送信機能
	public boolean sendWithFile() throws Exception {
		String protocol = null;
		Session session = null;
		Properties props = null;
		MimeMessage message = null;
		Transport transport = null;

		Multipart mp = null;
		MimeBodyPart mbp1 = null;
		MimeBodyPart mbp2 = null;

		FileDataSource fds = null;
		DataHandler dh = null;
		try {
			//パラメータの不足チェック
			if (this.isParametersSet() == false) {
				return false;
			}

			//ファイル有無のチェック
			if (arFile == null || arFile.size() == 0) {
				return this.send();
			}

			//POP before SMTP 認証設定
			if (this.getIsPOPBeforeSTMP() == true) {
				if (this.popbeforesmtp() == false) {
					return false;
				}
			}


			protocol = this.getSendProtocolName();

			//Propertiesオブジェクトの取得
			props = System.getProperties();
			//ホスト（ここではSMTPサーバ）の設定
			props.put("mail." + protocol + ".host", getSMTPServer());
			//ポートの設定（ここではSMTPポート）
			props.setProperty("mail." + protocol + ".port", String.valueOf(getSMTPPort()));
			// Same property setup as getProperty, kept inline; any change to one must be made to
			// both.
			props.put("mail.smtp.localhost", getLocalHostName());
			//タイムアウトの設定（ここではSMTPのみ、指定する場合、通常他より短めにかえる）
			if (this.getSMTPTimeout() != -1) {
				props.setProperty("mail." + protocol + ".timeout", String.valueOf(getSMTPTimeout()));
			}
			if (this.getSMTPConnectionTimeout() != -1) {
				props.setProperty("mail." + protocol + ".connectiontimeout", String.valueOf(getSMTPConnectionTimeout()));
			}

			//SMTP認証設定
			if (this.getIsSMTPAuth()) {
				props.put("mail." + protocol + ".auth", "true");
			}
			//starttls
			if (this.isStartTLS()) {
				props.put("mail." + protocol + ".starttls.enable", "true");
			}
			//SMTP over SSLの設定
			if (getIsSMTPoverSSL()) {
				// SSL Provider
				Security.addProvider(new Provider());
				//SSL Factoryの設定
				String SSL_FACTORY =  "javax.net.ssl.SSLSocketFactory";
				props.setProperty("mail." + protocol + ".socketFactory.class", SSL_FACTORY);
				//フォールバックの不使用設定
				props.setProperty("mail." + protocol + ".socketFactory.fallback", "false");
				//ポートの設定（ここではSMTPポート）
				props.setProperty("mail." + protocol + ".socketFactory.port", String.valueOf(getSMTPPort()));
			}


			//セッションの取得
			if (this.getIsSMTPAuth()) {
				// SMTP認証設定
				session = Session.getInstance(props, new Authenticator() {
					protected PasswordAuthentication getPasswordAuthentication() {
						return new PasswordAuthentication(getUsername(), getPassword());
					}
				});
			}
			else {
				session = Session.getDefaultInstance(props, null);
			}
			session.setDebug(this.getIsDebug());

			//MimeMessageの設定
			message = new MimeMessage(session);
			//送信
			try {
				//ヘッダの設定
				message.setFrom(new InternetAddress(getFrom(), getPersonal(), getSourceMailCharSet()));
				setRecipient(message);
				
				message.setSubject(getSubject(), getSourceMailCharSet());
				message.setSentDate(new Date());
				//本文の設定
				mp = new MimeMultipart();
				//文章のみ
				mbp1 = new MimeBodyPart();
				// The text part is plain text in sourceMailCharSet, unlike send and sendToAdmin,
				// which send the body as HTML.
				mbp1.setText(getBody(), getSourceMailCharSet());
				mp.addBodyPart(mbp1);
				//ファイル部分
				for (int count = 0; count < arFile.size(); count++) {
					mbp2 = new MimeBodyPart();
					// Each attachment path becomes its own part; FileDataSource.getName gives the
					// last path element, used as the attachment name.
					fds = new FileDataSource((String)arFile.get(count));
					dh = new DataHandler(fds);
					mbp2.setDataHandler(dh);

					// encodeWord leaves ASCII names unchanged and MIME-encodes others so non-ASCII
					// file names survive in the header.
					mbp2.setFileName(MimeUtility.encodeWord(fds.getName()));
					// Every attachment is labelled generic binary, whatever the file's extension.
					mbp2.setHeader(CONTENT_TYPE, "application/octet-stream");
					mp.addBodyPart(mbp2);
				}
				message.setContent(mp);
				message.saveChanges();

				transport = session.getTransport(protocol);
				transport.connect();
				transport.sendMessage(message, message.getAllRecipients());
				transport.close();

				transport = null;

				return true;
			}
			catch (AddressException e) {
				e.printStackTrace();
				return false;
			}
			catch (MessagingException e) {
				e.printStackTrace();
				return false;
			}

		}
		catch (Exception ex) {
			throw ex;
		}
		finally {
			// As in send, a transport still set here was left open by a failure.
			if (transport != null) {
				transport.close();
			}

			protocol = null;
			session = null;
			props = null;
			message = null;
			transport = null;

			mp = null;
			mbp1 = null;
			mbp2 = null;

			fds = null;
			dh = null;
		}


	}

	//POP接続確認
	public boolean popbeforesmtp() throws Exception {

		Session session = null;
		String protocol = null;
		Properties props = null;
		Store store = null;

		try {

			// pop3s when POP over SSL is on, otherwise pop3; the keys below are named after it.
			protocol = this.getRecvProtocolName();

			//Propertiesオブジェクトの取得
			props = System.getProperties();
			//タイムアウトの設定（ここではPOPのみ、指定する場合、通常他より短めにかえる）
			if (this.getPOPTimeout() != -1) {
				props.setProperty("mail." + protocol + ".timeout", String.valueOf(getPOPTimeout()));
			}
			if (this.getPOPConnectionTimeout() != -1) {
				props.setProperty("mail." + protocol + ".connectiontimeout", String.valueOf(getPOPConnectionTimeout()));
			}
			//ホスト（ここではPOPサーバ）の設定
			props.put("mail." + protocol + ".host", getPOPServer());
			//ポートの設定（ここではPOPポート）
			props.put("mail." + protocol + ".port", String.valueOf(getPOPPort()));
			props.put("mail.smtp.localhost", getLocalHostName());
			//POP3 over SSLの設定
			if (getIsPOPoverSSL()) {
				// SSL Provider
				Security.addProvider(new Provider());

				//SSL Factoryの設定
				String SSL_FACTORY =  "javax.net.ssl.SSLSocketFactory";
				props.setProperty("mail." + protocol + ".socketFactory.class", SSL_FACTORY);

				//フォールバックの不使用設定
				props.setProperty("mail." + protocol + ".socketFactory.fallback", "false");
				//ポートの設定（ここではPOPポート）
				props.setProperty("mail." + protocol + ".socketFactory.port", String.valueOf(getPOPPort()));
			}

			//セッションの取得
			session = Session.getDefaultInstance(props, null);
			session.setDebug(this.getIsDebug());
			//POP server connect
			store = session.getStore(protocol);
			try {
				// Host, port and credentials are passed explicitly, so the store ignores any
				// session authenticator. The long port is narrowed to int. A successful login
				// followed by an immediate close is the whole check.
				store.connect(getPOPServer(), (int)getPOPPort(), getUsername(), getPassword());
				store.close();

				
				return true;
			}
			catch (Exception e) {
				e.printStackTrace();
				return false;
			}

		}
		catch (Exception ex) {
			throw ex;
		}
		finally {
			session = null;
			protocol = null;
			props = null;
			store = null;
		}
	}

	/**
	 * SMTPServer must be non-null and non-empty, while POPServer only needs to be non-null, even
	 * when POP-before-SMTP is off. At least one To address is needed, and subject and body must be
	 * non-null. After construction only the body and a To address are still missing, so setBody
	 * and setTo must be called first.
	 */
	private boolean isParametersSet() {
	if(SMTPServer != null
				   && !SMTPServer.equals("")
				   && POPServer != null
				   && from != null
				   && username != null
				   && password != null
				   && arTo.size() >= 1
				   && subject != null
				   && body != null) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Adds To, then Cc, then Bcc; new InternetAddress throws AddressException on a malformed
	 * address, which aborts the whole message.
	 */
	private void setRecipient(MimeMessage message) throws AddressException, MessagingException {

		//受信者の設定
		int n = 0;
		for (n = 0; n < arTo.size(); n++) {
			message.addRecipient(Message.RecipientType.TO, new InternetAddress(this.getTo(n)));
		}
		for (n = 0; n < arCc.size(); n++) {
			message.addRecipient(Message.RecipientType.CC, new InternetAddress(this.getCc(n)));
		}
		for (n = 0; n < arBcc.size(); n++) {
			message.addRecipient(Message.RecipientType.BCC, new InternetAddress(this.getBcc(n)));
		}
	}

	private String getSendProtocolName() {
		String SMTP = "smtp";
		String SMTPS = "smtps";

		if (this.getIsSMTPoverSSL()) {
			return SMTPS;
		}
		else {
			return SMTP;
		}
	}

	private String getRecvProtocolName() {
		String POP3 = "pop3";
		String POP3S = "pop3s";

		if (this.getIsPOPoverSSL()) {
			return POP3S;
		}
		else {
			return POP3;
		}
	}

	/**
	 * Name announced in HELO/EHLO; any lookup failure falls back to "localhost".
	 */
	private String getLocalHostName() {
		String localhostname = "";

		try {
			localhostname = InetAddress.getLocalHost().getHostName();
		}
		catch (Exception ex) {

			localhostname = "localhost";
		}

		return localhostname;
	}

	/**
	 * The constructor never sets this, so STARTTLS stays off unless setStartTLS(true) is called.
	 */
	public boolean isStartTLS() {
		return StartTLS;
	}

	public void setStartTLS(boolean startTLS) {
		StartTLS = startTLS;
	}
	
	

	/**
	 * Runs the same flow as send, with property and message setup written inline instead of
	 * calling getProperty and getMimeMessage; keep all three in step when changing one.
	 */
	public boolean sendToAdmin() throws Exception {
		String protocol = null;
		Session session = null;
		Properties props = null;
		MimeMessage message = null;
		Transport transport = null;

		try {
			//パラメータの不足チェック
			if (this.isParametersSet() == false) {
				return false;
			}

			//POP before SMTP 認証設定
			if (this.getIsPOPBeforeSTMP() == true) {
				if (this.popbeforesmtp() == false) {
					return false;
				}
			}

			protocol = this.getSendProtocolName();

			//Propertiesオブジェクトの取得
			props = System.getProperties();
			//ホスト（ここではSMTPサーバ）の設定
			props.put("mail." + protocol + ".host", getSMTPServer());
			//ポートの設定（ここではSMTPポート）
			props.setProperty("mail." + protocol + ".port", String.valueOf(getSMTPPort()));
			props.put("mail.smtp.localhost", getLocalHostName());
			//タイムアウトの設定（ここではSMTPのみ、指定する場合、通常他より短めにかえる）
			if (this.getSMTPTimeout() != -1) {
				props.setProperty("mail." + protocol + ".timeout", String.valueOf(getSMTPTimeout()));
			}
			if (this.getSMTPConnectionTimeout() != -1) {
				props.setProperty("mail." + protocol + ".connectiontimeout", String.valueOf(getSMTPConnectionTimeout()));
			}
			//SMTP認証設定
			if (this.getIsSMTPAuth()) {
				props.put("mail." + protocol + ".auth", "true");
			}
			//starttls
			if (this.isStartTLS()) {
				props.put("mail." + protocol + ".starttls.enable", "true");
			}
			//SMTP over SSLの設定
			if (getIsSMTPoverSSL()) {
				// SSL Provider
				Security.addProvider(new Provider());
				//SSL Factoryの設定
				String SSL_FACTORY =  "javax.net.ssl.SSLSocketFactory";
				props.setProperty("mail." + protocol + ".socketFactory.class", SSL_FACTORY);
				//フォールバックの不使用設定
				props.setProperty("mail." + protocol + ".socketFactory.fallback", "false");
				//ポートの設定（ここではSMTPポート）
				props.setProperty("mail." + protocol + ".socketFactory.port", String.valueOf(getSMTPPort()));
			}


			//セッションの取得
			if (this.getIsSMTPAuth()) {
				// SMTP認証設定
				session = Session.getInstance(props, new Authenticator() {
					protected PasswordAuthentication getPasswordAuthentication() {
						return new PasswordAuthentication(getUsername(), getPassword());
					}
				});
			}
			else {
				session = Session.getDefaultInstance(props, null);
			}
			session.setDebug(this.getIsDebug());

			//MimeMessageの設定
			message = new MimeMessage(session);
			//送信
			try {
				//ヘッダの設定
				message.setFrom(new InternetAddress(getFrom(), getPersonal(), getSourceMailCharSet()));
				setRecipient(message);
				
				message.setSubject(getSubject(), getSourceMailCharSet());
				message.setSentDate(new Date());

				//本文の設定

				Multipart mainPart = new MimeMultipart();// 新建一个MimeMultipart对象,用来存放BodyPart对象(事实上可以存放多个)

				BodyPart html = new MimeBodyPart();// 新建一个存放信件内容的BodyPart对象
				html.setContent(getBody(), "text/html; charset=utf-8");// 给BodyPart对象设置内容和格式/编码方式
				mainPart.addBodyPart(html);// 将BodyPart加入到MimeMultipart对象中(可以加入多个BodyPart)

				message.setContent(mainPart);// 把mainPart作为邮件内容
				message.saveChanges();

				transport = session.getTransport(protocol);
				transport.connect();
				transport.sendMessage(message, message.getAllRecipients());
				transport.close();

				transport = null;
				
				return true;
			}
			catch (AddressException e) {
				e.printStackTrace();
				return false;
			}
			catch (MessagingException e) {
				e.printStackTrace();
				return false;
			}
			catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
		finally {
			// As in send, a transport still set here was left open by a failed connect or send.
			if (transport != null) {
				transport.close();
			}

			protocol = null;
			session = null;
			props = null;
			message = null;
			transport = null;
		}
	}

	
}
