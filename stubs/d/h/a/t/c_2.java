// Stand-in for a push vendor SDK's message class (not served): holds the message text.
package d.h.a.t;

public class c_2 {
    private final String content;

    public c_2(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
