package com.seltetra.cable;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.util.List;

/**
 * description: shell工具类
 */
public final class ShellUtils {

    private ShellUtils() {
        // Throwing here also blocks creating an instance through reflection.
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * execute shell command, result messages are collected
     *
     * @param command command
     * @param isRoot  whether need to run with root
     * @return result of command
     */
    public static CommandResult execCmd(String command, boolean isRoot) {
        return execCmd(new String[]{command}, isRoot, true);
    }

    /**
     * execute shell command, result messages are collected
     *
     * @param commands command list
     * @param isRoot   whether need to run with root
     * @return result of command
     */
    public static CommandResult execCmd(List<String> commands, boolean isRoot) {
        // A null list becomes a null array, which returns result -1.
        return execCmd(commands == null ? null : commands.toArray(new String[]{}), isRoot, true);
    }

    /**
     * execute shell command, result messages are collected
     *
     * @param commands command array
     * @param isRoot   whether need to run with root
     * @return result of command
     */
    public static CommandResult execCmd(String[] commands, boolean isRoot) {
        return execCmd(commands, isRoot, true);
    }

    /**
     * execute shell command
     *
     * @param command          command
     * @param isRoot           whether need to run with root
     * @param isNeedResultMsg whether need result msg
     * @return
     */
    public static CommandResult execCmd(String command, boolean isRoot, boolean isNeedResultMsg) {
        return execCmd(new String[]{command}, isRoot, isNeedResultMsg);
    }

    /**
     * execute shell command
     *
     * @param commands         command list
     * @param isRoot           whether need to run with root
     * @param isNeedResultMsg 是否需要结果消息
     * @return
     */
    public static CommandResult execCmd(List<String> commands, boolean isRoot, boolean isNeedResultMsg) {
        return execCmd(commands == null ? null : commands.toArray(new String[]{}), isRoot, isNeedResultMsg);
    }

    /**
     * 以su 或 sh 方式执行命令
     *
     * @param commands         命令列表
     * @param isRoot           是否以su 方式
     * @param isNeedResultMsg 是否需要返回消息
     */
    public static CommandResult execCmd(String[] commands, boolean isRoot, boolean isNeedResultMsg) {
        // Stays -1 for null or empty input, or when an exception is thrown before waitFor returns.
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
            // 通过Runtime.getRuntime()获取当前运行环境
            process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");
            os = new DataOutputStream(process.getOutputStream());
            // 将命令写入Process输出流中
            for (String command : commands) {
                // Null entries are skipped, so an array holding only nulls still runs "exit" and
                // returns the shell's exit code.
                if (command == null) {
                    continue;
                }
                // Each command ends with a newline so the shell runs the commands one after
                // another in a single session.
                os.write(command.getBytes());
                os.writeBytes("\n");
                os.flush();
            }
            // Without "exit" the shell keeps waiting for more input on stdin, so waitFor would
            // never return.
            os.writeBytes("exit\n");
            os.flush();

            successMsg = new StringBuilder();
            errorMsg = new StringBuilder();
            // 获取exec的标准输出流
            successResult = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
            // 获取exec的错误输出流
            errorResult = new BufferedReader(new InputStreamReader(process.getErrorStream(), "UTF-8"));
            // Both outputs are read to their end before waitFor, the error output on its own
            // thread, so a full pipe never blocks the child.
            final BufferedReader errorReader = errorResult;
            final StringBuilder errorText = errorMsg;
            Thread errorThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String line;
                        while ((line = errorReader.readLine()) != null) {
                            errorText.append(line);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            errorThread.start();
            // 将命令执行结果拷贝到String中
            String line;
            // readLine drops line breaks, so output "a\nb" comes back as "ab".
            while ((line = successResult.readLine()) != null) {
                successMsg.append(line);
            }
            errorThread.join();
            // 调用waitFor函数，获取进程退出码
            result = process.waitFor();

            // Both messages are null here; the finally block still closes the streams and
            // destroys the process.
            if (!isNeedResultMsg) {
                return new CommandResult(result, null, null);
            }
        } catch (Exception e) {
            // Exceptions are not rethrown; the caller only sees result -1 or messages that are
            // null or partly read.
            e.printStackTrace();
        } finally {
            CloseUtils.closeIO(os, successResult, errorResult);
            if (process != null) {
                process.destroy();
            }
        }
        // A null message means the messages were not requested or reading never started; an empty
        // string means nothing was printed.
        return new CommandResult(result, successMsg == null ? null : successMsg.toString(), errorMsg == null ? null : errorMsg.toString());
    }

    /**
     * result of command
     * <ul>
     * <li>{@link CommandResult#result} means result of command, 0 means normal, else means error, same to excute in linux shell</li>
     * <li>{@link CommandResult#successMsg} means success message of command result</li>
     * <li>{@link CommandResult#errorMsg} means error message of command result</li>
     * </ul>
     */
    public static class CommandResult {

        /** result of command **/
        public int result;
        /** success message of command result **/
        public String successMsg;
        /** error message of command result **/
        public String errorMsg;

        public CommandResult(int result, String successMsg, String errorMsg) {
            this.result = result;
            this.successMsg = successMsg;
            this.errorMsg = errorMsg;
        }
    }

}
