package de.daltatra.server.base;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * STAND-IN, not the real game server: the entry of the plain stand-in server (see {@link Server}).
 * main({port, ...}) listens on loopback on that port (0 = any free port) and serves each connection
 * with a {@link ServerThread}. Program A's KI mode (KiStarter) starts it with {"5002","1"}; the second
 * argument is not used. There is no KI and no game logic here: the console (standard input) opens
 * boards and sends state, see Server.
 * Start: java -cp ... de.daltatra.server.base.ServerKi 5000
 */
public class ServerKi {

	/** The port the server listens on, -1 until it listens. */
	public static int listeningOnPort = -1;

	/** Pipe pair for program A's PipeMode: the client replaces both before it connects. */
	public static PipedInputStream pipeIn = new PipedInputStream();
	public static PipedOutputStream pipeOut = new PipedOutputStream();

	/** Saved games of an earlier game id are refused (MenuSpielen); true keeps that check. */
	public static boolean checkMagic = true;

	public static void main(String[] args) {
		int port = args != null && args.length > 0 ? Integer.parseInt(args[0].trim()) : 5002;
		ServerSocket ss;
		try {
			ss = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		} catch (IOException ex) {
			System.err.println("ServerKi (stand-in): cannot listen on port " + port + ": " + ex);
			return;
		}
		Server.out("ServerKi (stand-in) listening on 127.0.0.1:" + ss.getLocalPort() + "  (type help)");
		Server.startConsole();
		listeningOnPort = ss.getLocalPort();
		while (true) {
			try {
				Socket s = ss.accept();
				new ServerThread(s).start();
			} catch (IOException ex) {
				System.err.println("ServerKi: " + ex);
			}
		}
	}
}
