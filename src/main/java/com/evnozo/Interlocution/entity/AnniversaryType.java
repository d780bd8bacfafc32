package com.evnozo.Interlocution.entity;

/** A listed kind of anniversary; type 0 is the user's own, named kind. */
public class AnniversaryType {

    private static final String[] NAMES = {"自定义", "恋爱纪念日", "结婚纪念日", "生日", "农历生日",
            "相识纪念日", "毕业纪念日", "工作纪念日", "忌日"};

    private final int type;

    public AnniversaryType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return NAMES[type];
    }
}
