/*
 * Frames messages on a socket channel behind a 32-byte header made of a short version 1, a type
 * byte, an int length and 25 reserved bytes. readMessage reads one header, then either reads the
 * announced body and hands it to onMessage (type 1) or hands just the length to onCommand (type
 * 0). writeMessage sends header and body together, and writeHeader sends a header alone. Each read
 * or write loop gives up after 30 seconds.
 */
package cn.m15.gotransfer.sdk.net.ipmsg;

import android.os.Build;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

public abstract class MessageTransport {

	protected IpMsgListener listener;
	
	/**
	 * Pads the header to 32 bytes: 2 version + 1 type + 4 length + 25.
	 */
	public static final byte[] reserved = new byte[25];
	
	// sdk version
    protected int sdkVersion;
    
    /**
     * The one 32-byte header buffer shared by readMessage and writeHeader, so the two must not run
     * at once on one instance.
     */
    protected ByteBuffer buffer;
    
    protected String tag;
    
    public MessageTransport() {
    	this.sdkVersion = Build.VERSION.SDK_INT;
    	this.tag = this.getClass().getSimpleName();
    	buffer = ByteBuffer.allocate(32);
    }
    
    /**
     * Reads the 32-byte header (version 1), then either reads the text body
     * (type 1) and passes it to onMessage, or passes the length of a
     * command (type 0) to onCommand.
     */
    protected void readMessage(SocketChannel socketChannel) throws IOException {
    	buffer.clear();
		long startTime = System.currentTimeMillis();
		// A single read may return fewer than 32 bytes, or none, so it loops until the header is
		// full or 30 seconds pass.
		while (buffer.hasRemaining()) {
			if ((System.currentTimeMillis() - startTime) > (30000)) {
				throw new TransferTimeoutException("Receive Message Head: read time out");
			}
			
			int keepRead = socketChannel.read(buffer);
			if (keepRead == -1) {
				throw new SocketException("Connection is closed.");
			}
		}
		
		buffer.flip();
		short version = buffer.getShort();
		// A header whose version is not 1, or whose type is neither 0 nor 1, is read and then
		// ignored.
		if (version == 1) {
			byte type = buffer.get();
			int size = buffer.getInt();
			if (type == 1) {	
				if (size < 0) {
					throw new ProtocolException("Receive Message Body: invalid length " + size);
				}
				// Reads in pieces of at most 8192 bytes. For size 20000, the limit below caps the
				// last piece at 3616 bytes. Size 0 skips the loop and delivers an empty array.
				int chunk = Math.min(size, 8192);
				ByteArrayOutputStream out = new ByteArrayOutputStream(chunk);
				ByteBuffer body = ByteBuffer.allocate(chunk);
				int remaining = size;
				
				startTime = System.currentTimeMillis();
				while (remaining > 0) {
					if ((System.currentTimeMillis() - startTime) > (30000)) {
	                    throw new TransferTimeoutException("Receive Message Body: read time out");
					}
					body.clear();
					if (body.capacity() > remaining) {
						body.limit(remaining);
					}
					int cnt = socketChannel.read(body);
					if (cnt == -1) {
						throw new SocketException("Connection is closed.");
					}
					// position() is the count just read, so partial reads are appended and
					// subtracted exactly.
					out.write(body.array(), 0, body.position());
					remaining -= body.position();
				}
				
				byte[] b = out.toByteArray();
				onMessage(socketChannel, b);
			} else if (type == 0) {
				onCommand(socketChannel, size);
			}
		}
    }
    
    /**
     * Writes a 32-byte header announcing a command of the given length.
     * The header type is always 0.
     */
    protected void writeHeader(SocketChannel socketChannel, byte type, int length) throws IOException {
		buffer.clear();
		
		buffer.putShort((short) 1)
			.put((byte) 0)
			.putInt(length)
			.put(reserved);
				 
		buffer.flip();
		
		int count = socketChannel.write(buffer);
		long startTime = System.currentTimeMillis();
		// write may send only part of the buffer, so the loop keeps sending the rest until all 32
		// bytes are out.
		while(count != 32) {
			if ((System.currentTimeMillis() - startTime) > (30000)) {
                throw new TransferTimeoutException("Send Message Header: write time out");
			}
			count += socketChannel.write(buffer);
		}
    }
    
    /**
     * Writes a 32-byte header followed by the message bytes.
     */
    protected void writeMessage(SocketChannel socketChannel, byte type, byte[] msg) throws IOException {
		// Header and body share one buffer, so a partial write resumes mid-frame from the buffer's
		// position.
		int size = 32 + msg.length;
		ByteBuffer buf = ByteBuffer.allocate(size);
		
		buf.clear();
		
		buf.putShort((short) 1)
			.put(type)
			.putInt(msg.length)
			.put(reserved)
			.put(msg);
		
		buf.flip();
		
		int count = socketChannel.write(buf);
		long startTime = System.currentTimeMillis();
		while(count != size) {
			if ((System.currentTimeMillis() - startTime) > (30000)) {
                throw new TransferTimeoutException("Send Message: write time out");
			}
			count += socketChannel.write(buf);
		}
		
		Log.d(tag, "send message: " + new String(msg, "UTF-8"));
    }
    
	protected abstract void onCommand(SocketChannel socketChannel, int len) throws IOException;
	   
    protected abstract void onMessage(SocketChannel socketChannel, byte[] msg)
			throws UnsupportedEncodingException;
}
