package cn.m4399.operate;

/**
 * The commands that a page may name through the bridge.
 */
public enum CommandType {
    None(""),
    UserList("mc.senior.user.list"),
    // tid('tid', tid, extra)
    Tid("tid");

    private final String name;

    CommandType(String name) {
        this.name = name;
    }

    /**
     * @param rawName A raw command such as "mc.senior.user.list()"; the part before '(' names it.
     */
    public static CommandType fromName(String rawName) {
        int left = rawName.indexOf('(');
        String name = (left == -1 ? rawName : rawName.substring(0, left)).trim();
        for (CommandType type : values()) {
            if (type != None && type.name.equals(name)) {
                return type;
            }
        }
        return None;
    }
}
