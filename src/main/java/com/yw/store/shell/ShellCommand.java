package com.yw.store.shell;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Utility class to execute a shell command and get the
 * result.The command line is "sh", root command "su".
 * 
 */
public class ShellCommand {
	private static final String COMMAND_SU = "su";
	private static final String COMMAND_SH = "sh";
	private static final String COMMAND_EXIT = "exit\n";
	public static final String COMMAND_LINE_END = "\n";
	   
	   

	/**
	 * Execute command by Root permission.
	 * 
	 * @param command
	 *            the command to be executed
	 * @return CommandResult instance
	 */
	public static CommandResult execCommandBySu(String command) {
		return execCommand(new String[] { command }, COMMAND_SU);
	}

	/**
	 * Execute command by a shell.
	 * 
	 * @param command
	 *            the command be be executed
	 * @return CommandResult instance
	 */
	public static CommandResult execCommandBySh(String command) {
		return execCommand(new String[] { command }, COMMAND_SH);
	}

	/**
	 * Execute an array of commands.
	 * 
	 * @param commands
	 *            the commands to be executed
	 * @param commandType
	 *            the shell type, such as sh or su
	 * @return CommandResult instance
	 */
	public static CommandResult execCommand(String[] commands,
			String commandType) {
		// -1 stays the result when no commands are given or the process cannot be started or
		// waited on.
		int result = -1;

		if (commands == null || commands.length == 0) {
			return new CommandResult(result, null, null);
		}

		Process process = null;
		BufferedReader successResult = null;
		BufferedReader errorResult = null;
		StringBuilder successMsg = null;
		StringBuilder errorMsg = null;

		DataOutputStream os = null;
		try {
			process = Runtime.getRuntime().exec(commandType);
			os = new DataOutputStream(process.getOutputStream());
			// Null entries are skipped; each command is newline-terminated and flushed before the
			// next.
			for (String command : commands) {
				if (command == null)
					continue;

				os.write(command.getBytes());
				os.writeBytes(COMMAND_LINE_END);
				os.flush();
			}
			// exit ends the shell, which lets waitFor return.
			os.writeBytes(COMMAND_EXIT);
			os.flush();

			// The output is read before waiting for exit, so a full pipe can't stop the shell.
			// readLine drops the line breaks, so lines are joined without separators.
			successMsg = new StringBuilder();
			errorMsg = new StringBuilder();
			successResult = new BufferedReader(new InputStreamReader(
					process.getInputStream()));
			errorResult = new BufferedReader(new InputStreamReader(
					process.getErrorStream()));
			String s;
			while ((s = successResult.readLine()) != null) {
				successMsg.append(s);
			}
			while ((s = errorResult.readLine()) != null) {
				errorMsg.append(s);
			}
			// result is the shell's exit status.
			result = process.waitFor();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (os != null) {
					os.close();
				}
				if (successResult != null) {
					successResult.close();
				}
				if (errorResult != null) {
					errorResult.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (process != null) {
				// Runs in finally, so the process is destroyed even after an exception.
				process.destroy();
			}
		}

		// The messages are null only when the failure came before reading began.
		return new CommandResult(result, successMsg == null ? null
				: successMsg.toString(), errorMsg == null ? null
				: errorMsg.toString());
	}

}
