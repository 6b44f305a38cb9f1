/*
 * Holds one chat message as a Sugar ORM record, where each public field is stored as a column.
 * Time, date, type and status are all kept as plain strings.
 */
package dbmodel;

import com.orm.SugarRecord;

public class Chat extends SugarRecord {
    public String memberId;
    public String memberChatMessage;
    public String memberChatTime;
    public String memberChatDate;
    public String memberChatType;
    public String memberChatStatus;
    /**
     * Sugar ORM needs this empty constructor to build instances when it reads rows back.
     */
    public Chat() {
    }

    public Chat(String memberId, String memberChatMessage, String memberChatTime,
                String memberChatDate, String memberChatType, String memberChatStatus) {
        this.memberId = memberId;
        this.memberChatMessage = memberChatMessage;
        this.memberChatTime = memberChatTime;
        this.memberChatDate = memberChatDate;
        this.memberChatType = memberChatType;
        this.memberChatStatus = memberChatStatus;
    }
}
