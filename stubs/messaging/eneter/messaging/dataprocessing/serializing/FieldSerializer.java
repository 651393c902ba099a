/*
 * Frames each message as a 4-byte big-endian length followed by a body built from the message's
 * non-static public fields, sorted by name: an int takes four bytes; a String or byte[] is a
 * length (-1 for null) and then its bytes; a String[] is a count (-1 for null) and then entries of
 * that form. readMessage builds the object with the class's no-argument constructor. It returns
 * null when a field can't be read or bytes are left over.
 */
package eneter.messaging.dataprocessing.serializing;

import eneter.messaging.dataprocessing.streaming.internal.StreamUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the messaging library's serializer. A message is framed as its length, then its
 * bytes; the bytes hold the message's public fields (int, String, byte[], String[]) in the order of
 * their names, with nulls kept.
 */
public final class FieldSerializer
{
    /**
     * Writes one framed message.
     */
    public static void writeMessage(OutputStream outputStream, Object message) throws IOException
    {
        ByteArrayOutputStream aBuffer = new ByteArrayOutputStream();
        DataOutputStream aWriter = new DataOutputStream(aBuffer);
        try
        {
            for (Field aField : fieldsOf(message.getClass()))
            {
                Object aValue = aField.get(message);
                if (aField.getType() == int.class)
                    aWriter.writeInt((Integer) aValue);
                else if (aField.getType() == String[].class)
                {
                    String[] anItems = (String[]) aValue;
                    aWriter.writeInt(anItems == null ? -1 : anItems.length);
                    for (int i = 0; anItems != null && i < anItems.length; i++)
                        writeBytes(aWriter, anItems[i] == null ? null : anItems[i].getBytes(StandardCharsets.UTF_8));
                }
                else if (aField.getType() == String.class)
                    writeBytes(aWriter, aValue == null ? null : ((String) aValue).getBytes(StandardCharsets.UTF_8));
                else
                    writeBytes(aWriter, (byte[]) aValue);
            }
        }
        catch (IllegalAccessException e)
        {
            throw new IOException(e);
        }

        DataOutputStream aFrame = new DataOutputStream(outputStream);
        aFrame.writeInt(aBuffer.size());
        aBuffer.writeTo(aFrame);
        aFrame.flush();
    }

    /**
     * Reads one framed message. Throws IOException when the stream ends or breaks; returns null when
     * the frame arrived but does not hold a message of the given class.
     */
    public static <T> T readMessage(InputStream inputStream, Class<T> clazz) throws IOException
    {
        byte[] aLength = StreamUtil.readBytes(inputStream, 4);
        int aSize = new DataInputStream(new ByteArrayInputStream(aLength)).readInt();
        if (aSize < 0)
            throw new IOException("Negative frame length.");
        DataInputStream aReader = new DataInputStream(new ByteArrayInputStream(StreamUtil.readBytes(inputStream, aSize)));
        try
        {
            T aMessage = clazz.getDeclaredConstructor().newInstance();
            for (Field aField : fieldsOf(clazz))
            {
                if (aField.getType() == int.class)
                    aField.setInt(aMessage, aReader.readInt());
                else if (aField.getType() == String[].class)
                {
                    int aCount = aReader.readInt();
                    String[] anItems = aCount < 0 ? null : new String[aCount];
                    for (int i = 0; i < aCount; i++)
                        anItems[i] = toString(readBytes(aReader));
                    aField.set(aMessage, anItems);
                }
                else if (aField.getType() == String.class)
                    aField.set(aMessage, toString(readBytes(aReader)));
                else
                    aField.set(aMessage, readBytes(aReader));
            }
            return aReader.available() == 0 ? aMessage : null;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    private static List<Field> fieldsOf(Class<?> clazz)
    {
        List<Field> aFields = new ArrayList<>();
        for (Field aField : clazz.getFields())
        {
            if (Modifier.isStatic(aField.getModifiers()))
                continue;
            Class<?> aType = aField.getType();
            if (aType != int.class && aType != String.class && aType != byte[].class && aType != String[].class)
                throw new IllegalArgumentException("Field " + aField.getName() + " has a type this serializer does not carry.");
            aFields.add(aField);
        }
        aFields.sort(Comparator.comparing(Field::getName));
        return aFields;
    }

    private static void writeBytes(DataOutputStream writer, byte[] data) throws IOException
    {
        writer.writeInt(data == null ? -1 : data.length);
        if (data != null)
            writer.write(data);
    }

    private static byte[] readBytes(DataInputStream reader) throws IOException
    {
        int aLength = reader.readInt();
        if (aLength < 0)
            return null;
        byte[] aData = new byte[aLength];
        reader.readFully(aData);
        return aData;
    }

    private static String toString(byte[] data)
    {
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }
}
