// Stand-in for the cloud IM/VoIP SDK (not available from a registry): a device of one sub-account. Instant messages go
// through the stand-in server's IM relay (POST /im/send, GET /im/poll); voice calls only report that they proceed.
package com.hisun.phone.core.voice;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.hisun.phone.core.voice.listener.OnIMListener;
import com.hisun.phone.core.voice.listener.OnVoIPListener;
import com.hisun.phone.core.voice.model.CloopenReason;
import com.hisun.phone.core.voice.model.im.IMAttachedMsg;
import com.hisun.phone.core.voice.model.im.IMTextMsg;
import com.hisun.phone.core.voice.model.im.InstanceMsg;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class Device {

	public enum CallType {
		VOICE
	}

	private static final long POLL_MILLIS = 1000;
	private static final AtomicInteger CALL_SEQ = new AtomicInteger();

	private final DeviceListener deviceListener;
	private final String base;
	private final String account;
	private final String pwd;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final List<InstanceMsg> pending = new ArrayList<InstanceMsg>();
	private volatile OnIMListener imListener;
	private volatile OnVoIPListener voipListener;
	private volatile boolean running;
	private Boolean connected;
	private Thread poller;

	Device(DeviceListener listener, Map<String, String> params) {
		this.deviceListener = listener;
		this.base = "http://" + params.get("ccp_key_ip") + ":" + params.get("ccp_key_port") + "/im/";
		this.account = params.get("ccp_key_sid");
		this.pwd = params.get("ccp_key_pwd");
	}

	/** Messages received before a listener is set are handed to it when it is set. */
	public void setOnIMListener(OnIMListener listener) {
		this.imListener = listener;
		main.post(new Runnable() {
			public void run() {
				OnIMListener l = imListener;
				while (l != null && !pending.isEmpty()) {
					l.onReceiveInstanceMessage(pending.remove(0));
				}
			}
		});
	}

	public void setOnVoIPListener(OnVoIPListener listener) {
		this.voipListener = listener;
	}

	/** Posts the message (and the attachment file's bytes) to the relay off the calling thread, then tells onSendInstanceMessage. */
	public void sendInstanceMessage(final String to, final String text, final String attachFilePath, final String userData) {
		new Thread(new Runnable() {
			public void run() {
				CloopenReason reason;
				try {
					byte[] body = attachFilePath == null ? new byte[0] : Files.readAllBytes(new File(attachFilePath).toPath());
					String url = base + "send?" + query("account", account) + query("pwd", pwd) + query("to", to)
							+ query("text", text) + query("userData", userData)
							+ query("fileName", attachFilePath == null ? null : new File(attachFilePath).getName());
					HttpURLConnection conn = open(url);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/octet-stream");
					conn.setFixedLengthStreamingMode(body.length);
					OutputStream out = conn.getOutputStream();
					out.write(body);
					out.close();
					int code = conn.getResponseCode();
					if (code == 200) {
						String msgId = JsonParser.parseString(read(conn.getInputStream())).getAsJsonObject().get("msgId").getAsString();
						reason = new CloopenReason(0, msgId);
					} else {
						reason = new CloopenReason(code, read(conn.getErrorStream()));
					}
					conn.disconnect();
				} catch (Exception e) {
					reason = new CloopenReason(-1, String.valueOf(e));
				}
				final CloopenReason result = reason;
				final InstanceMsg sent = attachFilePath == null ? new IMTextMsg(text, userData) : new IMAttachedMsg(attachFilePath, userData);
				main.post(new Runnable() {
					public void run() {
						OnIMListener l = imListener;
						if (l != null) {
							l.onSendInstanceMessage(result, sent);
						}
					}
				});
			}
		}).start();
	}

	/** Returns a new call id and tells the VoIP listener that the call proceeds. */
	public String makeCall(CallType type, String to) {
		final String callId = account + "-" + System.currentTimeMillis() + "-" + CALL_SEQ.incrementAndGet();
		main.post(new Runnable() {
			public void run() {
				OnVoIPListener l = voipListener;
				if (l != null) {
					l.onCallProceeding(callId);
				}
			}
		});
		return callId;
	}

	synchronized void startPolling() {
		running = true;
		poller = new Thread(new Runnable() {
			public void run() {
				while (running && CCPCall.DEVICES.contains(Device.this)) {
					pollOnce();
					try {
						Thread.sleep(POLL_MILLIS);
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}, "im-poll-" + account);
		poller.setDaemon(true);
		poller.start();
	}

	synchronized void stopPolling() {
		running = false;
		if (poller != null) {
			poller.interrupt();
		}
	}

	private void pollOnce() {
		DeviceListener.Reason failure = null;
		Relayed[] messages = null;
		try {
			HttpURLConnection conn = open(base + "poll?" + query("account", account) + query("pwd", pwd));
			int code = conn.getResponseCode();
			if (code == 200) {
				messages = new Gson().fromJson(read(conn.getInputStream()), Relayed[].class);
			} else {
				failure = code == 403 ? DeviceListener.Reason.AUTH_FAILED : DeviceListener.Reason.NETWORK_ERROR;
			}
			conn.disconnect();
		} catch (Exception e) {
			failure = DeviceListener.Reason.NETWORK_ERROR;
		}
		if (!running) {
			return;
		}
		tellState(failure);
		if (messages == null) {
			return;
		}
		for (Relayed r : messages) {
			final InstanceMsg msg = r.fileUrl == null || r.fileUrl.length() == 0 ? new IMTextMsg(r.text, r.userData)
					: new IMAttachedMsg(r.fileUrl, r.userData);
			main.post(new Runnable() {
				public void run() {
					OnIMListener l = imListener;
					if (l == null) {
						pending.add(msg);
					} else {
						l.onReceiveInstanceMessage(msg);
					}
				}
			});
		}
	}

	/** Tells the device listener when the link comes up (first good poll) or goes down. */
	private void tellState(final DeviceListener.Reason failure) {
		final boolean up = failure == null;
		if (connected != null && connected == up) {
			return;
		}
		connected = up;
		if (deviceListener == null) {
			return;
		}
		main.post(new Runnable() {
			public void run() {
				if (up) {
					deviceListener.onConnected();
				} else {
					deviceListener.onDisconnect(failure);
				}
			}
		});
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(10000);
		return conn;
	}

	private static String query(String name, String value) throws IOException {
		if (value == null) {
			return "";
		}
		return (name.equals("account") ? "" : "&") + name + "=" + URLEncoder.encode(value, "UTF-8").replace("+", "%20");
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/** The fields read from one message of the poll's answer (msgId, from, to, text, userData, fileUrl, dateCreated). */
	private static class Relayed {
		String text, userData, fileUrl;
	}
}
