package de.daltatra.server.base;

import de.Data;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * STAND-IN, not the real game server: one connected user of the stand-in server (see {@link Server}),
 * over a socket or over program A's pipe pair (PipeMode). It reads the frames of de.Vect, hands each
 * message to Server, and sends through its own writer thread, so a pipe always has one living writer.
 */
public class ServerThread extends Thread {

	static int count = 0;

	public String nation = "";
	/** Seat in the hosted game, -1 = not seated. */
	public int playing = -1;
	/** Watches the hosted game without a seat. */
	public boolean kiebitz = false;

	final int id;
	String name = null;
	final InputStream in;
	final OutputStream out;
	final Socket sock;
	volatile boolean open = true;
	final LinkedBlockingQueue<byte[]> outbox = new LinkedBlockingQueue<byte[]>();

	/** Program A's PipeMode: reads what the client writes into pipeIn, writes to pipeOut. */
	public ServerThread(PipedInputStream in, PipedOutputStream out) {
		this(in, out, null);
	}

	ServerThread(Socket s) throws IOException {
		this(s.getInputStream(), s.getOutputStream(), s);
	}

	ServerThread(InputStream in, OutputStream out, Socket s) {
		synchronized (ServerThread.class) {
			id = ++count;
		}
		this.in = in;
		this.out = out;
		this.sock = s;
		setName("ServerThread-" + id);
		setDaemon(true);
		Thread writer = new Thread("ServerThread-" + id + "-out") {
			public void run() {
				try {
					while (open) {
						byte[] b = outbox.take();
						ServerThread.this.out.write(b);
						ServerThread.this.out.flush();
					}
				} catch (Exception ex) {
					close();
				}
			}
		};
		writer.setDaemon(true);
		writer.start();
		Server.users.addElement(this);
	}

	public String getPName() {
		return name != null ? name : "Gast" + id;
	}

	public Data makeData(int typ) {
		Data dat = new Data();
		dat.typ = typ;
		return dat;
	}

	/** A message to a client panel: the clients route it by its first element, the class name. */
	public Data makeData(int typ, String clientClass) {
		Data dat = makeData(typ);
		dat.v.addElement(clientClass);
		return dat;
	}

	public void sendDataObject(Data dat) {
		if (!open)
			return;
		synchronized (dat) {
			dat.v.makeData(dat.typ);
			outbox.add(java.util.Arrays.copyOf(dat.v.b, dat.v.bc));
		}
	}

	public void run() {
		Server.out("+ " + this + " connected");
		try {
			byte[] head = new byte[3];
			while (open) {
				if (!readFully(head, 0, 3))
					break;
				int len = (head[0] & 0xff) << 16 | (head[1] & 0xff) << 8 | (head[2] & 0xff);
				if (len == 0xFFFFFF || len < 7)
					break;
				Data dat = makeData(0);
				dat.v.ensureCapacity(len);
				System.arraycopy(head, 0, dat.v.b, 0, 3);
				if (!readFully(dat.v.b, 3, len - 3))
					break;
				dat.v.bc = len;
				dat.typ = dat.v.toVector();
				try {
					Server.received(this, dat);
				} catch (RuntimeException ex) {
					Server.out("! " + this + " typ " + dat.typ + ": " + ex);
				}
			}
		} catch (Exception ex) {
			if (open)
				Server.out("! " + this + ": " + ex);
		}
		close();
	}

	/**
	 * Reads n bytes; false at the end of the stream. A pipe reports "Write end dead" or "Pipe broken"
	 * whenever the client thread that wrote last has ended (the client writes from short-lived
	 * threads too), so on a pipe only "Pipe closed" or the end of the stream ends the connection.
	 */
	boolean readFully(byte[] b, int off, int n) throws IOException {
		while (n > 0) {
			int r;
			try {
				r = in.read(b, off, n);
			} catch (IOException ex) {
				if (!(in instanceof PipedInputStream) || "Pipe closed".equals(ex.getMessage()) || !open)
					throw ex;
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return false;
				}
				continue;
			}
			if (r < 0)
				return false;
			off += r;
			n -= r;
		}
		return true;
	}

	void close() {
		if (!open)
			return;
		open = false;
		outbox.add(new byte[0]);
		Server.users.removeElement(this);
		Server.left(this);
		try {
			if (sock != null)
				sock.close();
			else {
				in.close();
				out.close();
			}
		} catch (IOException ex) {
		}
		Server.out("- " + this + " left");
	}

	public String toString() {
		return "#" + id + (name != null ? " " + name : "");
	}
}
