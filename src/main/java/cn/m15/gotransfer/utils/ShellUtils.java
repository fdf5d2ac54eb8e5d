/*
 * Runs one command through a shell process, sh or su, and collects its exit code with its standard
 * output and error. checkRoot uses it to test whether su can run a command. Output lines are
 * joined without separators, so multi-line output runs together.
 */
package cn.m15.gotransfer.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class ShellUtils {
    public static CommandResult runCommand(String command, boolean sudo) {
		if (TextUtils.isEmpty(command)) {
		    // An empty or null command never starts a process and reports exit code -1.
		    return new CommandResult(-1);
		}
		 StringBuilder output = new StringBuilder();
		 StringBuilder error = new StringBuilder();
		 BufferedReader inbr = null;
		 BufferedReader errorbr = null;
		 DataOutputStream dos=null;
		 // Stays -1 if the shell fails to start, an IO error occurs or the wait is interrupted.
		 int result = -1;
		 Process process = null;
		 try {
		     process = Runtime.getRuntime().exec(sudo ? "su" : "sh");
		     dos = new DataOutputStream(process.getOutputStream());
		     dos.write((command + "\n").getBytes());
		     dos.flush();
		     // The trailing exit makes the shell end after the command, so the reads below reach
		     // the end of the stream.
		     dos.writeBytes("exit\n");  
		     dos.flush();
		     // Both outputs are read before waitFor, the error output on its own thread: a child
		     // that fills a pipe no one reads blocks, and waitFor with it.
		     final BufferedReader errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
		     errorbr = errorReader;
		     Thread errorThread = new Thread() {
		         public void run() {
		             try {
		                 while (true) {
		                     String errorLine = errorReader.readLine();
		                     if (errorLine == null) {
		                         break;
		                     }
		                     error.append(errorLine);
		                 }
		             } catch (IOException e) {
		                 e.printStackTrace();
		             }
		         }
		     };
		     errorThread.start();
		     inbr = new BufferedReader(new InputStreamReader(process.getInputStream()));
		     while (true) {
		         String line = inbr.readLine();
		         if (line == null) {
		             break;
		         }
		        // Line breaks are dropped, so lines "a" and "b" become "ab".
		        output.append(line);
		     }
		     // Joining here ensures that error is fully written before it is read for the result.
		     errorThread.join();
		     result = process.waitFor();
		 } catch (IOException e) {
		     e.printStackTrace();
		     Log.d("ShellUtil", "get output stream error" );
		 } catch (InterruptedException e) {
		     e.printStackTrace();
		     Log.d("ShellUtil", "process command interrupted");
		 } finally {
		     try {
		         if (!TextUtils.isEmpty(output)) {
		             inbr.close();
		         }
		         if (!TextUtils.isEmpty(error)) {
		             errorbr.close();
		         }
		         if (dos != null) {
		             dos.close();
		         }
		     } catch (IOException e) {
		         e.printStackTrace();
		     }
		     if (process != null) {
		         // destroy runs on every path, ending the shell if it is still running after an
		         // exception.
		         process.destroy();
		     }
		 }
		 return new CommandResult(result, output.toString(), error.toString());
    }
    
    public static Boolean checkRoot() {
        String root="root";
        // su is the device's, in its system image: a host without one (such as a JVM whose "su"
        // is the host's own) is not a rooted device.
        if (!new java.io.File("/system/bin").isDirectory()) {
            return false;
        }
    	CommandResult commandResult = runCommand("echo root", true);
        // The device counts as rooted only if su exits with 0 and its output contains "root", the
        // text that echo prints.
        if (commandResult.exitCode != 0 || TextUtils.isEmpty(commandResult.output) || commandResult.output.indexOf(root) == -1) {
            return false;
        }
        return true;
    }
}
