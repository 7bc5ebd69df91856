package jp.gr.java_conf.chronosound;

/**
 * One shared recording as stored under "waves" in the database: the message, the sender's name,
 * the stored file's name and the upload time. DownloadActivity reads the four fields back by
 * these names.
 */
public class ChatMessage {
    private String body;
    private String sender;
    private String name;
    private String date;

    public ChatMessage(String body, String sender, String name, String date) {
        this.body = body;
        this.sender = sender;
        this.name = name;
        this.date = date;
    }

    public String getBody() {
        return body;
    }

    public String getSender() {
        return sender;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }
}
