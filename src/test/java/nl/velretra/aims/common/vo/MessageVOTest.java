/*
 * Checks that MessageVO.serialize and deSerialize round-trip a filled value object, including its
 * attachment names array, and that an unset subject stays null. It also checks that deSerialize
 * gives null for a Java serialization stream that holds an object of another class.
 */
package nl.velretra.aims.common.vo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Date;

import org.junit.Test;

public class MessageVOTest {

    @Test
    public void serializedValuesComeBack() {
        MessageVO vo = new MessageVO();
        vo.setListId("0000000001");
        vo.setMessageId("MSG1.abc@host");
        vo.setMessageType("message");
        vo.setSender("u1");
        vo.setRecipient("u2");
        vo.setMessageSize(3021);
        vo.setAttachments(new String[] { "one.txt", "two.bin" });

        // serialize produces a byte array, and deSerialize builds a separate MessageVO from it.
        MessageVO copy = MessageVO.deSerialize(vo.serialize());
        assertEquals("0000000001", copy.getListId());
        assertEquals("MSG1.abc@host", copy.getMessageId());
        assertEquals("message", copy.getMessageType());
        assertEquals("u1", copy.getSender());
        assertEquals("u2", copy.getRecipient());
        assertEquals(3021, copy.getMessageSize());
        assertArrayEquals(new String[] { "one.txt", "two.bin" }, copy.getAttachments());
        // Subject was never set, so it must come back as null and not as an empty string.
        assertNull(copy.getSubject());
    }

    @Test
    public void streamOfAnotherClassGivesNull() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The stream is well formed and holds a Date. The null result must therefore come from the
        // object not being a MessageVO, not from unreadable bytes.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(new Date());
        }
        assertNull(MessageVO.deSerialize(bytes.toByteArray()));
    }
}
