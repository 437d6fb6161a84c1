/*
 * Runs HTTP transfers on a background thread and reports back to script code through signals. open
 * and copy build a ConnectionThread, pass it option and value pairs through addOpt, then start it.
 * The thread may post a body and follows 301 and 302 redirects by looping. It then streams the
 * reply either to a file or, for open, into a buffer the client drains with read after each
 * http-data signal. While receiving, it keeps a 16-bit checksum and a byte count that chk_sum and
 * chk_blocks read, and it ends with an http-end or http-err signal.
 */
package com.telsabex.xacute;

import android.content.Context;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class Xurl {
	private static class ConnectionThread extends Thread {
		private static final int TIMEOUT = 500;
		/**
		 * Checked once when run begins; if true the thread returns before connecting.
		 */
		private volatile boolean _stop = false;
		private XApp _theApp;
		private String _theUrl;
		private String _connLabel;
		private String [] _headers;
		private byte [] _postdata;
		private String _postname;
		private FileOutputStream _theOs;
		private String _bgTag;
		/**
		 * Chunk buffer; in binary mode getReadData returns its first dataLen bytes, so it holds
		 * the latest chunk read.
		 */
		private byte [] data;
		private Utf8Stream utf8data;
		private boolean binaryMode;
		private int dataLen;
		/**
		 * Rotating 16-bit checksum over every body byte, reset with chk_bytes each time a 200
		 * reply starts.
		 */
		private int chk_sum;
		private int chk_bytes;
		
		// constructor
		public ConnectionThread(XApp app, String url, FileOutputStream os) {
			_theApp = app;
			_theUrl = url;
			_connLabel = "";
			_headers = null;
			_postdata = null;
			_theOs = os;
			_bgTag = null;
			data = null;
			utf8data = null;
			binaryMode = false;
		}
		
		// add optional arguments, e.g., headers, etc.
		public boolean addOpt(String opt, String arg) {
			// Stays false for an unknown option, which makes open and copy give up without
			// starting the thread.
			boolean ret = false;
			if (opt.equalsIgnoreCase("-headers")) {
				XListString lines = new XListString(arg);
				// Lines are split at the first colon into a flat name/value array, e.g. "Accept:
				// text/html" becomes "Accept" at an even index and "text/html" at the next.
				_headers = new String [lines.size() * 2];
				for (int i = 0, j = 0; i < lines.size(); ++i) {
					String line = lines.element(i);
					int split = line.indexOf(':');
					_headers[j++] = line.substring(0, split);
					_headers[j++] = line.substring(split + 1).trim();
				}
				ret = true;
			} else if (opt.equalsIgnoreCase("-postdata")) {
				try {
					// Encoded as UTF-8 so that Content-Length in run counts bytes, not characters.
					_postdata = arg.getBytes("UTF-8");
				} catch (Exception e) {
					_postdata = arg.getBytes(); // in case UTF-8 is barfed by JVM
				}
				ret = true;
			} else if (opt.equalsIgnoreCase("-post")) {
				_postname = arg;
				ret = true;
			} else if (opt.equalsIgnoreCase("-binary")) {
				// Any value other than "true", in any case, turns binary mode off.
				binaryMode = arg.equalsIgnoreCase("true");
				ret = true;
			} else if (opt.equalsIgnoreCase("-bg")) {
				_bgTag = arg;
				ret = true;
			}
			return ret;
		}

		private void delayMessage(String msg) {
			if (_bgTag == null) {
				// Drops the 21-character "java.io.IOException: " prefix, then pauses a second so
				// the message stays visible; background connections show nothing and do not wait.
				String s = (msg.startsWith("java.io.IOException:")) ? msg.substring(21) : msg;
				_theApp.setStatusMsg(s);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ie) {
				}
			}
		}
		
		// percent-escape every non-ASCII byte of the UTF-8 data
		private String escapeUtf8(byte [] data) {
			StringBuffer buf = new StringBuffer(data.length * 2);
			for (int i = 0; i < data.length; ++i) {
				byte c = data[i];
				// A negative byte is 128 or more; adding 256 gives 128..255, written as lowercase
				// hex, so é (C3 A9) becomes "%c3%a9" while ASCII bytes pass through unchanged.
				if (c < 0) {
					String h = Integer.toHexString(c + 256);
					while (h.length() < 2) h = '0' + h;
					buf.append("%" + h);						
				} else {
					buf.append((char) c);					
				}
			}
			return buf.toString();
		}
		
		// escape the URL if it holds any multi-byte chars
		private String cleanURL(String url) {
			try {
				// Escaping happens only if some byte is at least 0x80, and then the whole URL goes
				// through escapeUtf8; on an encoding error the URL is returned as given.
				data = url.getBytes("UTF-8");
				for (int i = 0; i < data.length; ++i) {
					if (data[i] < 0) {
						url = escapeUtf8(data);
						break;
					}
				}
			} catch (UnsupportedEncodingException e) {
				;
			}
			return url;
		}
		
		// use named signals for background connections
		private void notifyClient(String id, String attr) {
			// Background signals carry the tag, e.g. "http-end:job1", so several connections can
			// be told apart.
			if (_bgTag == null) {
				_theApp.raise_signal(id, attr);
			} else {
				_theApp.raise_app_signal(id + ":" + _bgTag, attr);
			}
		}
		
		private void cleanup(boolean del) {
			// Closing the file here, before the end signal, means a copied file is complete when
			// the client hears about it.
			if (_theOs != null) {
				try {
					_theOs.close();
				} catch (Exception e2) {
				} finally {
					_theOs= null;
				}
			}
			if (_bgTag == null) {
				_theApp.closeStatus();
			}
		}
		
		public void start() {
			// The status window is opened on the caller's thread before run starts posting
			// messages to it.
			if (_bgTag == null) {
				_theApp.openStatus("Connection Status");
			}
			super.start();
		}
		
		public void run() {
			HttpURLConnection httpConn;
			int size = 0;
			
			if (_stop) return;
			data = new byte [1024];
			// Decoded text is buffered only for open in text mode; file copies and binary mode
			// pass raw bytes.
			if ((_theOs == null) && !binaryMode) {
				utf8data = new Utf8Stream();
			}
			// Repeats only after a redirect, reconnecting to the Location URL stored in _theUrl.
			for (;;) {
				httpConn = null;
				if (_bgTag == null) {
					_theApp.setStatusMsg("Connecting (" + _connLabel + ")...");
				}
				try {
					URL theUrl = new URL(cleanURL(_theUrl));
					httpConn = (HttpURLConnection) theUrl.openConnection();
					// Inline post data is sent as a form with its byte length; a -post file only
					// enables output.
					if (_postdata != null) {
						httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
						httpConn.setRequestProperty("Content-Length", "" + Integer.toString(_postdata.length));
						httpConn.setRequestProperty("Content-Language", "en-US");
				        httpConn.setUseCaches(false);
				        httpConn.setDoInput(true);
				        httpConn.setDoOutput(true);
					} else if (_postname != null) {
				        httpConn.setUseCaches(false);
				        httpConn.setDoInput(true);
				        httpConn.setDoOutput(true);
					}
					if (_headers != null) {
						for (int i = 0; i < _headers.length; i += 2) {
							httpConn.setRequestProperty(_headers[i], _headers[i + 1]);
						}
					}
				} catch (IOException e) {
					delayMessage(e.toString());
					if (httpConn != null) httpConn.disconnect();
					cleanup(true);
					// Error codes: -34 during setup, -35 while sending, -51 while reading the
					// reply, -65 on cancel, otherwise the HTTP status.
					notifyClient("http-err", "-34");
					return;
				}

				if ((_postdata != null) || (_postname != null)) {
					if (_bgTag == null) {
						_theApp.setStatusMsg("Sending data...");
					}
					try {
						DataOutputStream wr = new DataOutputStream(httpConn.getOutputStream());
						try {
							if (_postdata == null) {
								FileInputStream is = X.getInputStream(_postname);
								try {
									while (-1 != (dataLen = is.read(data))) {
										wr.write(data, 0, dataLen);
									}
								} finally {
									is.close();
								}
							} else {
								wr.write(_postdata);
							}
							wr.flush();
						} finally {
							wr.close();
						}
					} catch (IOException e) {
						delayMessage(e.toString());
						httpConn.disconnect();
						cleanup(true);
						notifyClient("http-err", "-35");
						return;
					}
				}

				if (_bgTag == null) {
					_theApp.setStatusMsg("Waiting for response...");
				}
				try {
					int status = httpConn.getResponseCode();
					if (status == HttpURLConnection.HTTP_OK) {
						InputStream input = httpConn.getInputStream();
						if (_bgTag == null) {
							_theApp.setStatusMsg("Receiving data...");
						}
						int percent = 0;
						int percentResolution = 1;
						// Content-length is turned into whole KiB; under 100 KiB progress steps by
						// 10 percent, else by 1000/KiB with a floor of 1, e.g. 500 KiB gives 2.
						// Bodies under 1 KiB get kExpected 0 and no progress.
						int kExpected = httpConn.getHeaderFieldInt("Content-length", -1);
						if (kExpected > 0) {
							kExpected >>= 10;
							if (kExpected < 100) {
								percentResolution = 10;
							} else {
								percentResolution = 1000 / kExpected;
								if (percentResolution < 1) percentResolution = 1;
							}
						}
						chk_bytes = 0;
						chk_sum = 0;
						dataLen = 0;
						while (-1 != (dataLen = input.read(data))) {
							// Cancel is checked once per chunk, so a blocked read delays it.
							if (_theApp.getStatusCanceled()) {
								input.close();
								cleanup(true);
								notifyClient("http-err", "-65");
								return;
							}
							for (int k = 0; k < dataLen; ++k) {
								int ch = data[k];
								// Rotates the sum right one bit, then adds the unsigned byte: sum
								// 3 becomes 32769, plus 0x41 gives 32834.
								chk_sum = (chk_sum >> 1) + ((chk_sum & 1) << 15);
								if (ch < 0) ch += 256;
								chk_sum = (chk_sum + ch) & 0xffff;
							}
							chk_bytes += dataLen;
							if (_theOs == null) {
								int clientLen = dataLen;
								if (!binaryMode) {
									utf8data.push(data, dataLen);
									// In text mode the signal carries the count of complete
									// characters buffered, not bytes; nothing is signalled while
									// only a partial sequence is held.
									clientLen = utf8data.getReadableLength();
								}
								if (clientLen > 0) {
									if (_bgTag == null) {
										_theApp.bg_signal("http-data", String.valueOf(clientLen));
									} else {
										_theApp.bg_app_signal("http-data:" + _bgTag, String.valueOf(clientLen));										
									}
								}
							} else {
								_theOs.write(data, 0, dataLen);								
							}
							size += dataLen;
							if (kExpected > 0) {
								// Percent uses whole KiB received and is shown only once it moves
								// by at least percentResolution.
								int p = (((size >> 10) * 100) / kExpected);
								if ((p - percent) >= percentResolution) {
									if (_bgTag == null) {
										_theApp.setStatusProgress(p);
									}
									percent = p;
								}
							}
						}
						input.close();
						cleanup(false);
						notifyClient("http-end", String.valueOf(size));
						break;
					} else {
						if (status == HttpURLConnection.HTTP_MOVED_PERM || status == HttpURLConnection.HTTP_MOVED_TEMP) {
							// Redirect: the loop reconnects to the new location with the same
							// options.
							_theUrl = httpConn.getHeaderField("location");
							httpConn.disconnect();
						} else {
							cleanup(true);
							notifyClient("http-err", String.valueOf(status));
							break;
						}
					}
				} catch (IOException e) {
					delayMessage(e.toString());
					httpConn.disconnect();
					cleanup(true);
					notifyClient("http-err", "-51");
					return;
				}
			}
			httpConn.disconnect();
		}
		
		public String getReadData() {
			// Each byte of the latest chunk becomes one char 0..255, keeping binary data intact in
			// a String.
			if (binaryMode) {
				StringBuffer buf = new StringBuffer(dataLen);
				for (int i = 0; i < dataLen; ++i) {
					buf.append((char) (data[i] & 0xff));
				}
				return buf.toString();
			}
			// Returns only complete characters, or null if none are buffered.
			return utf8data.pull();			
		}
	}
	
	/**
	 * Gathers received bytes and releases only whole UTF-8 sequences, keeping a split trailing
	 * sequence for the next chunk.
	 */
	private static class Utf8Stream {
		private byte [] prefix; // will hold any partial byte seq.
		private byte [] content; // will hold prefix + extra data as needed
		private int wellformedLen;
		private int stringLen;
		
		public Utf8Stream() {
			prefix = null;
			content = null;
			wellformedLen = 0;
			stringLen = 0;
		}
		public boolean isEmpty() {
			return((prefix == null) && (content == null));
		}
		public synchronized int getReadableLength() {
			return(stringLen);
		}
		public synchronized boolean push(byte [] data, int dataLen) {
			// A kept prefix, unread content, or neither: new bytes are appended after whatever is
			// still held.
			if (prefix != null) { // ok, we are concat. prefix w/ data
				content = new byte[prefix.length + dataLen];
				System.arraycopy(prefix, 0, content, 0, prefix.length);
				System.arraycopy(data, 0, content, prefix.length, dataLen);
				prefix = null;
			} else if (content != null) {
				byte [] d2 = content;
				content = new byte[d2.length + dataLen];
				System.arraycopy(d2, 0, content, 0, d2.length);
				System.arraycopy(data, 0, content, d2.length, dataLen);
			} else {
				content = new byte[dataLen];
				System.arraycopy(data, 0, content, 0, dataLen);
			}
			countWellformed();
			return (stringLen > 0);
		}
		public synchronized String pull() {
			String s;
			if (wellformedLen > 0) {
				// Decodes with the platform default charset; the bytes after wellformedLen become
				// the prefix.
				s = new String(content, 0, wellformedLen);
				int keep = content.length - wellformedLen;
				if (keep > 0) {
					prefix = new byte [keep];
					System.arraycopy(content, wellformedLen, prefix, 0, keep);
				} else {
					prefix = null;
				}
				content = null;
				wellformedLen = 0;
				stringLen = 0;
			} else {
				s = null;
			}
			return s;
		}
		
		private void countWellformed()
		{
			// Example: bytes 41 C3 count 'A' (wellformedLen 1) and stop at the lone lead byte;
			// pushing A9 later completes é.
			wellformedLen = 0;
			stringLen = 0;
			int max = (content != null) ? content.length : 0;
			for (int i = 0; i < max;) {
				int b1 = content[i++] & 0xff;
				// ASCII and bytes that cannot lead a multi-byte sequence count as one character
				// each.
				if (b1 < 194) {
					++stringLen;
					wellformedLen = i;
					continue;
				}
				if (i == max)
					return;
				int b2 = content[i++] & 0xff;
				if ((b1 <= 223) && (b2 >= 128) && (b2 <= 191)) {
					// two byte case
					++stringLen;
					wellformedLen = i;
					continue;
				} else if (((b1 & 0xf0) == 224) && (b2 >= 128) && (b2 <= 191)) {
					// three byte case
					if (i == max)
						return;
					// The third byte is taken without checking its range.
					++i;
					++stringLen;
					wellformedLen = i;
					continue;
				} else if ((b1 >= 240) && (b1 <= 244) && (b2 >= 128) && (b2 <= 191)) {
					// four byte case
					if (i + 2 > max)
						return;
					i += 2;
					++stringLen;
					wellformedLen = i;
					continue;
				} else {
					// assume default case
					++stringLen;
					wellformedLen = i;
					continue;
				}
			}
		}
	}

	// Xacute functions
	public static void option(String name, String value) {
		// no options defined
	}
	
	public static XMixed open(String URL, String ... args) {
		XApp app = XApp.self;
		ConnectionThread conn = new ConnectionThread(app, URL, null);
		for (int i = 0; i < args.length; i += 2) {
			// Args are flat option/value pairs, e.g. "-bg", "job1"; the first unknown option
			// returns XMixed.New(0).
			if (!conn.addOpt(args[i], args[i+1]))
				return XMixed.New(0);
		}
		conn.start();
		return new XMixed(conn);
	}
	
	public static String read(XMixed m) {
		ConnectionThread conn = (ConnectionThread) m.asObject();
		return conn.getReadData();
	}
	
	public static void close(XMixed m) {
	}
	
	public static XMixed copy(String URL, String opt, String arg, String dst) {
		XApp app = XApp.self;
		FileOutputStream os = null;
		try {
			// A path starting with '/' is created if needed and truncated; any other name goes to
			// the app's private storage.
			boolean fullPath = (dst.charAt(0) == '/');
			if (fullPath) {
				File f = new File(dst);
				if (!f.exists()) {
					f.createNewFile();
				}
				os = new FileOutputStream(f, false);
			} else {
				os = app.openFileOutput(dst, Context.MODE_PRIVATE);
			}
			ConnectionThread conn = new ConnectionThread(app, URL, os);
			if ((opt == null) || conn.addOpt(opt, arg)) {
				conn.start();
				return new XMixed(conn);
			}
		} catch (IOException e) {
			;
		}
		// Reached on an I/O error or a rejected option; the stream is closed so no handle is left
		// open.
		if (os != null) {
			try { os.close(); } catch (Exception e) {}
		}
		return XMixed.New(0);
	}
	
	public static XMixed copy(String URL, String dst) {
		return copy(URL, null, null, dst);		
	}

	public static String chk_sum(XMixed m) {
		ConnectionThread conn = (ConnectionThread) m.asObject();
		String sum = String.valueOf(conn.chk_sum);
		while (sum.length() < 5) sum = '0' + sum;
		return sum;
	}
	
	public static int chk_blocks(XMixed m) {
		ConnectionThread conn = (ConnectionThread) m.asObject();
		// Rounds up to 1024-byte blocks: 1025 bytes give 2, 0 gives 0.
		return ((conn.chk_bytes + 1023) / 1024);
	}
}
