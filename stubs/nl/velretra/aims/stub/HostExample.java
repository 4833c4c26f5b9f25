/*
 * Stands in for the native host program that loads the JVM and drives Client: it fills an
 * OpenSession from the command line, opens, runs one command, and closes, printing what each
 * API call returned (and the verdict after a -1).
 *
 * Usage: HostExample <server> <port> <user> <password> <workingDir> <homeDir> <logging> <version>
 *                    [command args...]
 *   alias <alias>
 *   send <ipMsgId> <subject> <inReplyTo> <priority> <sensitivity> <reportReq> <notifyReq>
 *        <freeFormName> {to|cc|bcc}:<alias or form11 address>... [file:<path>...]
 *   list <filter> [previousListId] [capacity]
 *   get <listId> [attachment prefix]
 *   del <listId>
 *   passwd <new password>
 *   log <text>
 */
package nl.velretra.aims.stub;

import nl.velretra.aims.atricom.Client;
import nl.velretra.aims.atricom.ebxml.Translation;
import nl.velretra.aims.atricom.objects.BodyPart;
import nl.velretra.aims.atricom.objects.MessageInHolder;
import nl.velretra.aims.atricom.objects.MessageOut;
import nl.velretra.aims.atricom.objects.MessageSummaryList;
import nl.velretra.aims.atricom.objects.ORName;
import nl.velretra.aims.atricom.objects.ORNameAlias;
import nl.velretra.aims.atricom.objects.ORNameHolder;
import nl.velretra.aims.atricom.objects.OpenSession;
import nl.velretra.aims.atricom.objects.Recipient;
import nl.velretra.aims.atricom.objects.SessionInfo;

public class HostExample {

    private static Client client;

    public static void main(String[] args) throws Exception {
        OpenSession session = new OpenSession();
        session.setServer(args[0]);
        session.setPortNb(Integer.parseInt(args[1]));
        session.setUser(args[2]);
        session.setPassword(args[3]);
        session.setWorkingDir(args[4]);
        session.setHomeDir(args[5]);
        session.setLogging(Integer.parseInt(args[6]));
        session.setVersion(args[7]);

        client = new Client();
        SessionInfo info = new SessionInfo();
        if (report("API_open", client.API_open(session, info)) == 0) {
            System.out.println(info);
            if (args.length > 8) {
                command(args[8], args, 9);
            }
            report("API_close", client.API_close());
        }
        client.close();
    }

    private static void command(String command, String[] args, int first) throws Exception {
        if ("alias".equals(command)) {
            ORNameHolder holder = new ORNameHolder();
            if (report("API_aliasToOrname", client.API_aliasToOrname(args[first], holder)) == 0) {
                System.out.println(holder.getORName() == null ? "no ORName found" : holder.getORName().toString());
            }
        } else if ("send".equals(command)) {
            report("API_sendMsg", client.API_sendMsg(message(args, first)));
        } else if ("list".equals(command)) {
            MessageSummaryList list = new MessageSummaryList(args.length > first + 2 ? Integer.parseInt(args[first + 2]) : 20);
            short count = report("API_listMbxInNext",
                client.API_listMbxInNext(args[first], args.length > first + 1 ? args[first + 1] : null, list));
            for (int i = 0; i < count; i++) {
                System.out.println(list.getMessageSummary(i));
            }
        } else if ("get".equals(command)) {
            MessageInHolder holder = new MessageInHolder();
            if (report("API_getMsg", client.API_getMsg(args[first], holder, args.length > first + 1 ? args[first + 1] : null)) == 0) {
                System.out.println(holder.getMessageIn());
            }
        } else if ("del".equals(command)) {
            report("API_delMsg", client.API_delMsg(args[first]));
        } else if ("passwd".equals(command)) {
            report("API_changeNet400Pwd", client.API_changeNet400Pwd(args[first]));
        } else if ("log".equals(command)) {
            client.logMessage(args[first]);
        } else {
            System.out.println("unknown command " + command);
        }
    }

    /**
     * Builds the MessageOut of the send command from args[first] on.
     */
    public static MessageOut message(String[] args, int first) throws Exception {
        MessageOut message = new MessageOut();
        message.setIpMsgId(args[first]);
        message.setSubject(args[first + 1]);
        message.setInReplyTo(args[first + 2]);
        message.setPriority(Short.parseShort(args[first + 3]));
        message.setSensitivity(Short.parseShort(args[first + 4]));
        message.setReportReq(Short.parseShort(args[first + 5]));
        message.setNotifReq(Short.parseShort(args[first + 6]));
        message.setFreeFormName(args[first + 7]);
        for (int i = first + 8; i < args.length; i++) {
            String kind = args[i].substring(0, args[i].indexOf(':'));
            String value = args[i].substring(kind.length() + 1);
            if ("file".equals(kind)) {
                BodyPart part = new BodyPart();
                part.setFileName(value);
                message.getBodyPartList().addBodyPart(part);
                continue;
            }
            ORName orname;
            if (value.indexOf('=') >= 0) {
                orname = Translation.toORName(value);
            } else {
                orname = new ORNameAlias();
                ((ORNameAlias) orname).setAlias(value);
            }
            short type = (short) ("to".equals(kind) ? 1 : "cc".equals(kind) ? 2 : 3);
            message.getRecipientList().addRecipient(new Recipient(type, orname));
        }
        return message;
    }

    private static short report(String call, short result) {
        System.out.println(call + " = " + result + (result == -1 ? ", verdict " + client.API_verdictValue() : ""));
        return result;
    }
}
