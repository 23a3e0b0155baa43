/*
 * Stand-in (stubs/): replaces smack 3.2.1's Message with the members that the app and the jar call, plus the
 * custom fields of the app's customised Smack build (customtype, groupid, messagetype, sticker, rostertag,
 * enable, user_entry_jid, admin_entry_jid, grp_prof_url, grp_prof_thumburl, roomname). They travel inside
 * the stanza in the CustomFields extension.
 */
package org.jivesoftware.smack.packet;

import org.jivesoftware.smack.util.StringUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Unlike Smack 3.2.1's Message, this stub has no getSubjects, getBodies, getSubjectLanguages,
 * getBodyLanguages, removeSubject(Subject) or removeBody(Body). Other subjects and bodies can be
 * reached only by language, through getSubject(String), getBody(String) and removeBody(String).
 */
public class Message extends Packet {

    private Type type = Type.normal;
    private String thread = null;
    private String language;
    private final Set<Subject> subjects = new HashSet<Subject>();
    private final Set<Body> bodies = new HashSet<Body>();

    // The id is fixed when the message is made: smack 3.2.1 makes it on first use, so the sender reading it
    // after sendPacket and the writer thread serialising the message could each make one.
    {
        getPacketID();
    }

    public Message() {
    }

    public Message(String to) {
        setTo(to);
    }

    public Message(String to, Type type) {
        setTo(to);
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        if (type == null) {
            throw new IllegalArgumentException("Type cannot be null.");
        }
        this.type = type;
    }

    public String getSubject() {
        return getSubject(null);
    }

    public String getSubject(String language) {
        Subject subject = getMessageSubject(language);
        return subject == null ? null : subject.subject;
    }

    private Subject getMessageSubject(String language) {
        language = determineLanguage(language);
        for (Subject subject : subjects) {
            if (language.equals(subject.language)) {
                return subject;
            }
        }
        return null;
    }

    public void setSubject(String subject) {
        if (subject == null) {
            removeSubject("");
            return;
        }
        addSubject(null, subject);
    }

    public Subject addSubject(String language, String subject) {
        language = determineLanguage(language);
        Subject messageSubject = new Subject(language, subject);
        subjects.remove(getMessageSubject(language));
        subjects.add(messageSubject);
        return messageSubject;
    }

    public boolean removeSubject(String language) {
        Subject subject = getMessageSubject(language);
        return subject != null && subjects.remove(subject);
    }

    public String getBody() {
        return getBody(null);
    }

    public String getBody(String language) {
        Body body = getMessageBody(language);
        return body == null ? null : body.message;
    }

    private Body getMessageBody(String language) {
        language = determineLanguage(language);
        for (Body body : bodies) {
            if (language.equals(body.language)) {
                return body;
            }
        }
        return null;
    }

    public void setBody(String body) {
        if (body == null) {
            removeBody("");
            return;
        }
        addBody(null, body);
    }

    public Body addBody(String language, String body) {
        language = determineLanguage(language);
        Body messageBody = new Body(language, body);
        bodies.remove(getMessageBody(language));
        bodies.add(messageBody);
        return messageBody;
    }

    public boolean removeBody(String language) {
        language = determineLanguage(language);
        for (Body body : bodies) {
            if (language.equals(body.language)) {
                return bodies.remove(body);
            }
        }
        return false;
    }

    public String getThread() {
        return thread;
    }

    public void setThread(String thread) {
        this.thread = thread;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    private String determineLanguage(String language) {
        // "" stands for the language of the message itself
        language = "".equals(language) ? null : language;
        if (language == null && this.language != null) {
            return this.language;
        } else if (language == null) {
            return getDefaultLanguage();
        }
        return language;
    }

    // The custom fields of the app's Smack build, carried by the CustomFields extension.

    public String getCustomtype() { return CustomFields.get(this, "customtype"); }
    public void setCustomtype(String customtype) { CustomFields.set(this, "customtype", customtype); }

    public String getGroupid() { return CustomFields.get(this, "groupid"); }
    public void setGroupid(String groupid) { CustomFields.set(this, "groupid", groupid); }

    public String getMessagetype() { return CustomFields.get(this, "messagetype"); }
    public void setMessagetype(String messagetype) { CustomFields.set(this, "messagetype", messagetype); }

    public String getSticker() { return CustomFields.get(this, "sticker"); }
    public void setSticker(String sticker) { CustomFields.set(this, "sticker", sticker); }

    public String getRostertag() { return CustomFields.get(this, "rostertag"); }
    public void setRostertag(String rostertag) { CustomFields.set(this, "rostertag", rostertag); }

    public String getEnable() { return CustomFields.get(this, "enable"); }
    public void setEnable(String enable) { CustomFields.set(this, "enable", enable); }

    public String getUser_entry_jid() { return CustomFields.get(this, "user_entry_jid"); }
    public void setUser_entry_jid(String jid) { CustomFields.set(this, "user_entry_jid", jid); }

    public String getAdmin_entry_jid() { return CustomFields.get(this, "admin_entry_jid"); }
    public void setAdmin_entry_jid(String jid) { CustomFields.set(this, "admin_entry_jid", jid); }

    public String getGrp_prof_url() { return CustomFields.get(this, "grp_prof_url"); }
    public void setGrp_prof_url(String url) { CustomFields.set(this, "grp_prof_url", url); }

    public String getGrp_prof_thumburl() { return CustomFields.get(this, "grp_prof_thumburl"); }
    public void setGrp_prof_thumburl(String url) { CustomFields.set(this, "grp_prof_thumburl", url); }

    /** The room name that MultiUserChat.invite(user, reason, roomname) puts on an invitation. */
    public String getRoomname() { return CustomFields.get(this, "roomname"); }
    public void setRoomname(String roomname) { CustomFields.set(this, "roomname", roomname); }

    public String toXML() {
        StringBuilder buf = new StringBuilder();
        buf.append("<message");
        if (getXmlns() != null) {
            buf.append(" xmlns=\"").append(getXmlns()).append("\"");
        }
        if (language != null) {
            buf.append(" xml:lang=\"").append(language).append("\"");
        }
        if (getPacketID() != null) {
            buf.append(" id=\"").append(getPacketID()).append("\"");
        }
        if (getTo() != null) {
            buf.append(" to=\"").append(StringUtils.escapeForXML(getTo())).append("\"");
        }
        if (getFrom() != null) {
            buf.append(" from=\"").append(StringUtils.escapeForXML(getFrom())).append("\"");
        }
        if (type != Type.normal) {
            buf.append(" type=\"").append(type).append("\"");
        }
        buf.append(">");
        Subject defaultSubject = getMessageSubject(null);
        if (defaultSubject != null) {
            buf.append("<subject>").append(StringUtils.escapeForXML(defaultSubject.subject)).append("</subject>");
        }
        for (Subject subject : subjects) {
            if (!subject.equals(defaultSubject)) {
                buf.append("<subject xml:lang=\"").append(subject.language).append("\">")
                        .append(StringUtils.escapeForXML(subject.subject)).append("</subject>");
            }
        }
        Body defaultBody = getMessageBody(null);
        if (defaultBody != null) {
            buf.append("<body>").append(StringUtils.escapeForXML(defaultBody.message)).append("</body>");
        }
        for (Body body : bodies) {
            if (!body.equals(defaultBody)) {
                buf.append("<body xml:lang=\"").append(body.language).append("\">")
                        .append(StringUtils.escapeForXML(body.message)).append("</body>");
            }
        }
        if (thread != null) {
            buf.append("<thread>").append(thread).append("</thread>");
        }
        if (type == Type.error) {
            XMPPError error = getError();
            if (error != null) {
                buf.append(error.toXML());
            }
        }
        buf.append(getExtensionsXML());
        buf.append("</message>");
        return buf.toString();
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Message message = (Message) o;
        if (!super.equals(message)) return false;
        if (bodies.size() != message.bodies.size() || !bodies.containsAll(message.bodies)) return false;
        if (language != null ? !language.equals(message.language) : message.language != null) return false;
        if (subjects.size() != message.subjects.size() || !subjects.containsAll(message.subjects)) return false;
        if (thread != null ? !thread.equals(message.thread) : message.thread != null) return false;
        return type == message.type;
    }

    public int hashCode() {
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + subjects.hashCode();
        result = 31 * result + (thread != null ? thread.hashCode() : 0);
        result = 31 * result + (language != null ? language.hashCode() : 0);
        result = 31 * result + bodies.hashCode();
        return result;
    }

    public static class Subject {

        private String subject;
        private String language;

        private Subject(String language, String subject) {
            if (language == null || subject == null) {
                throw new NullPointerException("Language and subject cannot be null.");
            }
            this.language = language;
            this.subject = subject;
        }

        public String getLanguage() {
            return language;
        }

        public String getSubject() {
            return subject;
        }

        public int hashCode() {
            return 31 * language.hashCode() + subject.hashCode();
        }

        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;
            Subject other = (Subject) obj;
            return language.equals(other.language) && subject.equals(other.subject);
        }
    }

    public static class Body {

        private String message;
        private String language;

        private Body(String language, String message) {
            if (language == null || message == null) {
                throw new NullPointerException("Language and body cannot be null.");
            }
            this.language = language;
            this.message = message;
        }

        public String getLanguage() {
            return language;
        }

        public String getMessage() {
            return message;
        }

        public int hashCode() {
            return 31 * language.hashCode() + message.hashCode();
        }

        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;
            Body other = (Body) obj;
            return language.equals(other.language) && message.equals(other.message);
        }
    }

    public enum Type {

        normal,
        chat,
        groupchat,
        headline,
        error;

        public static Type fromString(String name) {
            try {
                return Type.valueOf(name);
            } catch (Exception e) {
                return normal;
            }
        }
    }
}
