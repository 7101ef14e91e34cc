/*
 * Runs a background thread that listens on UDP port 51515 for server announcements and passes each
 * one to the app as a local broadcast. onStartCommand starts a DiscoveryTask thread when none is
 * alive, and onDestroy interrupts it and closes its socket to end a blocking receive. Each
 * datagram is read either as text lines of the form key: value after a fixed marker, or else as a
 * binary record holding a host name and a port at fixed offsets; both produce the same set of
 * extras. A multicast lock is held while the thread listens.
 */
package com.lannolio.ampwifi;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import analytics.Analytics;
import app.ui2.ArpTable;
import logging.ErrorLogger;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.HashMap;

public class ServiceDiscovery
	extends Service
{

    /**
     * Keeps the socket and the multicast lock in public fields so onDestroy can close the socket
     * from the main thread.
     */
    public class DiscoveryTask
    	implements Runnable
    {
		public DatagramSocket socket;
		public WifiManager.MulticastLock multicastLock;

	    public DiscoveryTask()
	    {
	    	socket = null;
	    	multicastLock = null;
	    }
    	
    	@Override
    	public void run()
    	{
    		// Datagrams longer than 1024 bytes are cut to this buffer's size.
    		byte[] packetReceived = new byte[1024];
    		boolean receiving = true;
    		int socketPort = 51515;

			try
			{
				WifiManager wifi = (WifiManager) ServiceDiscovery.this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				multicastLock = wifi.createMulticastLock("AmpwifiServerDiscovery");
				
				// The lock lets the Wi-Fi interface hand broadcast and multicast packets to the
				// app while it listens.
				multicastLock.acquire();
				
				socket = new DatagramSocket(socketPort);
				// The 30-second timeout makes receive return regularly, so the loop can check the
				// interrupt flag even when no packet arrives.
				socket.setSoTimeout(30000);
				socket.setBroadcast(true);
			}
			catch (SocketException socketError)
			{
				socketError.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			// If setup failed the loop is skipped, and the cleanup below releases whatever was
			// acquired, such as a lock taken before the socket failed.
			if ((socket == null) || (multicastLock == null))
			{
				receiving = false;
				
				Analytics.logEvent("DATAGRAM_SOCKET_CREATE_FAILED");
			}
    		
			// A SocketException, which receive throws once onDestroy closes the socket, ends the
			// loop without logging; other errors are logged.
			try
			{
				DatagramPacket receivePacket = new DatagramPacket(packetReceived, packetReceived.length);
				
				while (receiving == true)
				{
					// Thread.interrupted clears the flag; while receive blocks, an interrupt is
					// seen only after a timeout or once the socket is closed.
					if (Thread.interrupted())
					{
						receiving = false;
					}
					else
					{
						try
						{
		            		// receive shrinks the packet length to the size of the last datagram,
		            		// so it is reset each time or the next packet would be cut short.
		            		receivePacket.setLength(packetReceived.length);
		            		
		            		socket.receive(receivePacket);
		            		if (receivePacket.getLength() > 0)
		            		{
		            			// Only the getLength bytes of this datagram are parsed; the buffer past
		            			// them may still hold data from an earlier, longer packet.
		            			ByteArrayInputStream dataStream = new ByteArrayInputStream(receivePacket.getData(), 0, receivePacket.getLength());
                    			InetAddress addrServer = receivePacket.getAddress();
                    			String serverLanAddr = addrServer.getHostAddress();
								
		            			parseServerPacket(dataStream, serverLanAddr);
		            		}
						}
						catch (SocketTimeoutException timeout)		// a timeout is normal, because no broadcast was received within the timeout period
						{
						}
					}
				}
			}
			catch (SocketException socketError)
			{
			}
			catch (IOException ioError)
			{
				ErrorLogger.logError(ioError.getMessage(), "ServiceDiscovery.RunnableServerDiscovery", "SearchForServers -> IOException", -1);
			}
			catch (Exception e)
			{
				ErrorLogger.logError(e.getMessage(), "ServiceDiscovery.RunnableServerDiscovery", "SearchForServers -> Exception", -1);
			}
			
			// onDestroy may already have closed the socket and set it to null, so both cases are
			// checked.
			if ((socket != null) && (socket.isClosed() == false))
			{
				socket.close();
				socket = null;
			}
			
			if ((multicastLock != null) && (multicastLock.isHeld() == true))
			{
				multicastLock.release();
				multicastLock = null;
			}
		}
		
		/**
		 * Turns the string map into typed extras; SERVER_TYPE and LAN_PORT must be numeric strings
		 * or parseInt throws. The action matches the filter the settings fragment registers.
		 */
		public final void broadcastServerFound(HashMap<String, String> hashedProperties)
		{
			Intent serverFoundIntent = new Intent("com.lannolio.ampwifi.intent.action.SERVER_DISCOVERED");
			
			serverFoundIntent.putExtra("com.lannolio.ampwifi.intent.extra.SERVER_TYPE", Integer.parseInt(hashedProperties.get("SERVER_TYPE")));
			serverFoundIntent.putExtra("com.lannolio.ampwifi.intent.extra.SERVER_NAME", hashedProperties.get("HOSTNAME"));
			serverFoundIntent.putExtra("com.lannolio.ampwifi.intent.extra.SERVER_LAN_HOST_ADDR", hashedProperties.get("LAN_ADDR"));
			serverFoundIntent.putExtra("com.lannolio.ampwifi.intent.extra.SERVER_LAN_HOST_PORT", Integer.parseInt(hashedProperties.get("LAN_PORT")));
			serverFoundIntent.putExtra("com.lannolio.ampwifi.intent.extra.SERVER_MAC", hashedProperties.get("MAC"));

			LocalBroadcastManager manager = LocalBroadcastManager.getInstance(ServiceDiscovery.this);
			
			manager.sendBroadcast(serverFoundIntent);
		}

    	
		/**
		 * Copies up to 1024 bytes of the datagram and checks whether they begin with the UTF-8
		 * marker text. Marked packets are parsed as text and reported as server type 16; all
		 * others are parsed as binary and reported as type 0.
		 */
		public final void parseServerPacket(ByteArrayInputStream dataStream, String hostAddress)
		{
			String broadcastId = "AMPWIFI-SERVER";
			byte[] data = new byte[1024];
			boolean isPlayDroneServer = false;
			// data is a new array, so every byte past length stays zero.
			int length = dataStream.read(data, 0, data.length);
			
			if (length > 0)
			{
				try
				{
					if (new String(data, 0, broadcastId.length(), "UTF-8").compareTo(broadcastId) == 0)
					{
						isPlayDroneServer = true;
					}
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
			}
			
			if (isPlayDroneServer == true)
			{	
				try
				{
					// The whole 1024-byte array is decoded, so trailing zero bytes become NUL
					// characters in the last line; trim removes them because they are below the
					// space character.
					String extractedData = new String(data, "UTF-8");
					HashMap<String, String> propertiesMap = new HashMap<String, String>();
															    
					BufferedReader reader = new BufferedReader(new StringReader(extractedData));
					String line;
					
					while ((line = reader.readLine()) != null)
					{
						// The line is split on every colon and only the first two parts are used;
						// "HOST-NAME: den" gives the key HOST-NAME and the value den.
						String[] propertyValue = line.split(":");
					    
						if (propertyValue.length > 1)
						{
				    		propertiesMap.put(propertyValue[0].trim(), propertyValue[1].trim());
						}
					}
					
					String hostName = propertiesMap.get("HOST-NAME");
					String hostPort = propertiesMap.get("HOST-PORT");
					
					// A missing or out-of-range port drops the packet without a broadcast; a
					// missing HOST-NAME is still sent, as null.
					if (isPortNumber(hostPort) == false)
					{
						return;
					}
					
					HashMap<String, String> serverKeys = new HashMap<String, String>();
					
					serverKeys.put("SERVER_TYPE", String.valueOf(16));
					serverKeys.put("HOSTNAME", hostName);
					serverKeys.put("LAN_ADDR", hostAddress);
					serverKeys.put("LAN_PORT", hostPort);
					serverKeys.put("MAC", ArpTable.lookupMacAddress(hostAddress));
					
					broadcastServerFound(serverKeys);
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			else if (length > 0)		// otherwise parsed as a binary server announcement
			{
				int i;
				// Scans at most 19 bytes from offset 17 for a zero terminator, so i ends as the
				// name length; for the bytes d, e, n, 0 at offsets 17 to 20 it stops at 3.
				for (i = 0; (i < data.length) && (i < 19); i++)
				{
					if (data[i+17] == (byte)0x0)
					{
						break;
					}
				}
				
				// Decoded with the platform default charset.
				String hostName = new String(data, 17, i);
				// The port is a big-endian 16-bit value at offsets 36 and 37; masking with 0xff
				// prevents sign extension, so 0x1F and 0x90 give 8080.
				int hostPort = ((data[36]&0x00ff)<<8) | (data[37]&0x00ff);
				
				HashMap<String, String> serverKeys = new HashMap<String, String>();
				
				serverKeys.put("SERVER_TYPE", String.valueOf(0));
				serverKeys.put("HOSTNAME", hostName);
				serverKeys.put("LAN_ADDR", hostAddress);
				serverKeys.put("LAN_PORT", String.valueOf(hostPort));
				serverKeys.put("MAC", ArpTable.lookupMacAddress(hostAddress));
				
				broadcastServerFound(serverKeys);
			}
		}
		
		/**
		 * Accepts decimal text from 0 to 65535; null, non-numeric text or a value such as "70000"
		 * gives false.
		 */
		private boolean isPortNumber(String value)
		{
			if (value == null)
			{
				return false;
			}
			
			try
			{
				int port = Integer.parseInt(value);
				
				return (port >= 0) && (port <= 65535);
			}
			catch (NumberFormatException e)
			{
				return false;
			}
		}
    }
	
	
	public ServiceDiscovery()
	{
		super();
		
		discoveryTask = null;
		discoveryThread = null;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		throw new UnsupportedOperationException("Not yet implemented");
	}

	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// START_STICKY asks the system to recreate the service if it is killed while started.
		int startMode = START_STICKY;
		
		// A start command while the discovery thread still runs keeps that task and thread, which
		// hold the port; otherwise it creates a new task and thread.
		if ((discoveryThread == null) || (discoveryThread.isAlive() == false))
		{
			discoveryTask = new DiscoveryTask();
			discoveryThread = new Thread(discoveryTask, "ServerDiscovery");
			
			discoveryThread.start();
		}

		return startMode;
	}
	
	
	/**
	 * Interrupting alone does not wake a blocked receive, so the socket is also closed, which
	 * makes the run loop exit through its SocketException path. The thread field is cleared in
	 * every case, so the next start command creates a new thread.
	 */
	@Override
	public void onDestroy()
	{
		try
		{
			discoveryThread.interrupt();
			
			if (discoveryTask != null)
			{
				if (discoveryTask.socket != null)
				{
					discoveryTask.socket.close();	// unblocks a pending receive
					discoveryTask.socket = null;
				}
			}
		}
		catch (Exception stopError)
		{
			ErrorLogger.logError(stopError.getMessage(), "ServiceDiscovery", "onDestroy", -1);
		}
		finally
		{
			discoveryThread = null;
		}
	}

	/**
	 * Kept between start commands while the thread is alive; onDestroy reads the socket through
	 * it.
	 */
	public DiscoveryTask discoveryTask;
	public Thread discoveryThread;
}
