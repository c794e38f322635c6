/*
 * Turns the "name" field of a bridge JSON object into commands: the field is split on ';', each
 * piece is matched to a CommandType, and unknown ones are dropped. Arguments are taken from the
 * parentheses in each piece. A tid command whose arguments fit is applied at once: its values go
 * into TidHolder and are saved through TidWriter.
 */
package cn.m4399.operate;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The domain class to wrap the command, name and arguments.
 */
public final class BridgeCommand {
    private String rawName;
    public CommandType type;
    public String[] args;

    private BridgeCommand(String rawName) {
        this.rawName = rawName;
    }

    /**
     * Returns an empty list for a null object or a missing or empty "name". Pieces whose type is
     * CommandType.None are left out, so the list can be shorter than the split.
     */
    public static List<BridgeCommand> parseAll(JSONObject raw) {
        List<BridgeCommand> commands = new ArrayList<>();
        // 说明：bridge中的name有可能会包含多个；webCommand就是这个作用，把这些name分离
        if (null != raw) {
            String rawName = raw.optString("name", "");
            String rawNames[] = (!TextUtils.isEmpty(rawName)) ? rawName.split(";") : null;

            for (int i = 0; rawNames != null && i < rawNames.length; i++) {
                CommandType type = CommandType.fromName(rawNames[i]);

                if (type != CommandType.None) {
                    BridgeCommand command = new BridgeCommand(rawNames[i], type);

                    // Parse the params from raw name, like 'mc.senior.user.list()'
                    command.args = parseArgs(rawNames[i]);
                    // A Tid command is handled only when parentheses were found, since args stays
                    // null otherwise.
                    if (type == CommandType.Tid && command.args != null) handleTidCommand(command);
                    commands.add(command);
                }
            }
        }
        return commands;
    }

    private static String[] splitRaw(String rawName) {
        return (!TextUtils.isEmpty(rawName)) ? rawName.split(";") : null;
    }

    private String[] getArgs() {
        return args;
    }

    private BridgeCommand(String rawName, CommandType type) {
        this.rawName = rawName;
        this.type = type;
    }

    private CommandType getType() {
        return type;
    }

    /**
     * Takes the text between the first '(' and the last ')', splits it on commas, trims each piece
     * and strips every single and double quote. Example: "tid('tid', 'a', \"b\")" gives ["tid",
     * "a", "b"]. No parentheses returns null, and "f()" gives an empty array because its one empty
     * piece is skipped. A piece of only spaces passes the empty check and becomes "".
     */
    private static String[] parseArgs(String originName) {
        List<String> args = new ArrayList<>();
        int left = originName.indexOf('(');
        int right = originName.lastIndexOf(')');
        String splitArgs[] = null;
        if ((left != -1) && (right != -1) && (right > left)) {
            String argsNames = originName.substring(left + 1, right);

            splitArgs = argsNames.split(",");
        } else {
            return null;
        }

        if (splitArgs != null) {
            for (int n = 0; n < splitArgs.length; n++) {
                if (!TextUtils.isEmpty(splitArgs[n])) {
                    // Trim and remove quotation marks.
                    String arg = splitArgs[n].trim().replaceAll("'", "")
                        .replaceAll("\"", "");
                    args.add(arg);
                }
            }
        }

        return args.toArray(new String[]{});
    }

    private String getRawName() {
        return rawName;
    }

    /**
     * Acts only on exactly three args whose first is "tid", and only if both values are non-empty.
     * The holder fields are set before saving, so they keep the new values even if save throws;
     * the writer is closed in every case.
     */
    private static void handleTidCommand(BridgeCommand webCommand) {
        if ((webCommand.args.length == 3) && TextUtils.equals("tid", webCommand.args[0])) {
            Context context = AppContext.get();
            TidHolder tidHolder = TidHolder.getInstance();

            // Cache the tid values in memory and store them.
            if ((!TextUtils.isEmpty(webCommand.args[1]))
                && (!TextUtils.isEmpty(webCommand.args[2]))) {
                tidHolder.tid = webCommand.args[1];
                tidHolder.tidExtra = webCommand.args[2];
                TidWriter tracker = new TidWriter(context);
                try {
                    tracker.save(
                        AppInfo.from(context).getAppId(),
                        AppInfo.from(context).getAppVersion(), tidHolder.tid,
                        tidHolder.tidExtra);
                } catch (Exception e) {
                    return;
                } finally {
                    tracker.close();
                }
            }
        }
    }
}
