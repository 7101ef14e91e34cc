/*
 * Maps a "console" XML element to a ConsoleStatusModel and writes one back. The constructor fills
 * a map from each of the eleven child tag names to a binder that skips the child's attributes and
 * stores its text in one field, reading int fields with nextTextContentAsInt. fromXml is called
 * with the reader just past the element's name. It checks the element's attributes, then loops
 * over child elements and text, sending known tags through the map, and returns once neither is
 * left. toXml opens the element itself and writes the children in a fixed order, always writing
 * int fields and writing string fields only when they are non-null.
 */
package com.lannolio.ampwifi.mediaplayer.models.ajaxamp;

import com.tickaroo.tikxml.TikXmlConfig;
import com.tickaroo.tikxml.XmlReader;
import com.tickaroo.tikxml.XmlWriter;
import com.tickaroo.tikxml.typeadapter.ChildElementBinder;
import com.tickaroo.tikxml.typeadapter.TypeAdapter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ConsoleStatusModel$$TypeAdapter implements TypeAdapter<ConsoleStatusModel> {
  /**
   * Keyed by the exact tag name and filled once in the constructor; fromXml only reads it, so
   * lookups are case-sensitive and an unlisted tag such as "Volume" goes to the unknown-element
   * branch.
   */
  private Map<String, ChildElementBinder<ConsoleStatusModel>> childElementBinders;

  public ConsoleStatusModel$$TypeAdapter() {
    childElementBinders = new HashMap<>();
    childElementBinders.put("volume", new ChildElementBinder<ConsoleStatusModel>() {
      @Override
      public void fromXml(XmlReader reader, TikXmlConfig config, ConsoleStatusModel instance) throws IOException {
        // All of the child's attributes must be used up before its text can be read. When
        // exceptionOnUnreadXml is on, any name not starting with "xmlns" fails: <volume
        // unit="pct"> throws, while <volume xmlns:a="..."> is skipped.
        while (reader.hasAttribute()) {
          String attrName = reader.nextAttributeName();
          if (config.exceptionOnUnreadXml() && !attrName.startsWith("xmlns")) {
            throw new IOException(new StringBuilder("Unread attribute '").append(attrName).append("' at path ").append(reader.getPath()).toString());
          }
          reader.skipAttributeValue();
        }
        // Reads the child's text as an int, so <volume>42</volume> stores 42. The outer loop calls
        // endElement after this returns, so the binder must not close the element.
        instance.volume = reader.nextTextContentAsInt();
      }
    });
    childElementBinders.put("filename", new ChildElementBinder<ConsoleStatusModel>() {
      @Override
      public void fromXml(XmlReader reader, TikXmlConfig config, ConsoleStatusModel instance) throws IOException {
        while (reader.hasAttribute()) {
          String attrName = reader.nextAttributeName();
          if (config.exceptionOnUnreadXml() && !attrName.startsWith("xmlns")) {
            throw new IOException(new StringBuilder("Unread attribute '").append(attrName).append("' at path ").append(reader.getPath()).toString());
          }
          reader.skipAttributeValue();
        }
        // One text read per child; the string replaces the "" default the model starts with.
        instance.filename = reader.nextTextContent();
      }
    });
    childElementBinders.put("artist", new ChildElementBinder<ConsoleStatusModel>() {
      @Override
      public void fromXml(XmlReader reader, TikXmlConfig config, ConsoleStatusModel instance) throws IOException {
        while (reader.hasAttribute()) {
          String attrName = reader.nextAttributeName();
          if (config.exceptionOnUnreadXml() && !attrName.startsWith("xmlns")) {
            throw new IOException(new StringBuilder("Unread attribute '").append(attrName).append("' at path ").append(reader.getPath()).toString());
          }
          reader.skipAttributeValue();
        }
        instance.artist = reader.nextTextContent();
      }
    });
    childElementBinders.put("album", new ChildElementBinder<ConsoleStatusModel>() {
      @Override
      public void fromXml(XmlReader reader, TikXmlConfig config, ConsoleStatusModel instance) throws IOException {
        while (reader.hasAttribute()) {
          String attrName = reader.nextAttributeName();
          if (config.exceptionOnUnreadXml() && !attrName.startsWith("xmlns")) {
            throw new IOException(new StringBuilder("Unread attribute '").append(attrName).append("' at path ").append(reader.getPath()).toString());
          }
          reader.skipAttributeValue();
        }
        instance.album = reader.nextTextContent();
      }
    });
    childElementBinders.put("repeat", new ChildElementBinder<ConsoleStatusModel>() {
      @Override
      public void fromXml(XmlReader reader, TikXmlConfig config, ConsoleStatusModel instance) throws IOException {
        while (reader.hasAttribute()) {
          String attrName = reader.nextAttributeName();
          if (config.exceptionOnUnreadXml() && !attrName.startsWith("xmlns")) {
            throw new IOException(new StringBuilder("Unread attribute '").append(attrName).append("' at path ").append(reader.getPath()).toString());
          }
          reader.skipAttributeValue();
        }
        instance.repeat = reader.nextTextContentAsInt();
      }
    });
    childElementBinders.put("lengthms", new ChildElementBinder<ConsoleStatusModel>() {
      @Override
      public void fromXml(XmlReader reader, TikXmlConfig config, ConsoleStatusModel instance) throws IOException {
        while (reader.hasAttribute()) {
          String attrName = reader.nextAttributeName();
          if (config.exceptionOnUnreadXml() && !attrName.startsWith("xmlns")) {
            throw new IOException(new StringBuilder("Unread attribute '").append(attrName).append("' at path ").append(reader.getPath()).toString());
          }
          reader.skipAttributeValue();
        }
        // Stored separately from the "length" text field; each is filled only from its own tag.
        instance.lengthms = reader.nextTextContentAsInt();
      }
    });
    childElementBinders.put("length", new ChildElementBinder<ConsoleStatusModel>() {
      @Override
      public void fromXml(XmlReader reader, TikXmlConfig config, ConsoleStatusModel instance) throws IOException {
        while (reader.hasAttribute()) {
          String attrName = reader.nextAttributeName();
          if (config.exceptionOnUnreadXml() && !attrName.startsWith("xmlns")) {
            throw new IOException(new StringBuilder("Unread attribute '").append(attrName).append("' at path ").append(reader.getPath()).toString());
          }
          reader.skipAttributeValue();
        }
        instance.length = reader.nextTextContent();
      }
    });
    childElementBinders.put("bitrate", new ChildElementBinder<ConsoleStatusModel>() {
      @Override
      public void fromXml(XmlReader reader, TikXmlConfig config, ConsoleStatusModel instance) throws IOException {
        while (reader.hasAttribute()) {
          String attrName = reader.nextAttributeName();
          if (config.exceptionOnUnreadXml() && !attrName.startsWith("xmlns")) {
            throw new IOException(new StringBuilder("Unread attribute '").append(attrName).append("' at path ").append(reader.getPath()).toString());
          }
          reader.skipAttributeValue();
        }
        instance.bitrate = reader.nextTextContentAsInt();
      }
    });
    childElementBinders.put("position", new ChildElementBinder<ConsoleStatusModel>() {
      @Override
      public void fromXml(XmlReader reader, TikXmlConfig config, ConsoleStatusModel instance) throws IOException {
        while (reader.hasAttribute()) {
          String attrName = reader.nextAttributeName();
          if (config.exceptionOnUnreadXml() && !attrName.startsWith("xmlns")) {
            throw new IOException(new StringBuilder("Unread attribute '").append(attrName).append("' at path ").append(reader.getPath()).toString());
          }
          reader.skipAttributeValue();
        }
        // Kept as raw text; the model's parsedPosition is not set anywhere in this adapter.
        instance.position = reader.nextTextContent();
      }
    });
    childElementBinders.put("title", new ChildElementBinder<ConsoleStatusModel>() {
      @Override
      public void fromXml(XmlReader reader, TikXmlConfig config, ConsoleStatusModel instance) throws IOException {
        while (reader.hasAttribute()) {
          String attrName = reader.nextAttributeName();
          if (config.exceptionOnUnreadXml() && !attrName.startsWith("xmlns")) {
            throw new IOException(new StringBuilder("Unread attribute '").append(attrName).append("' at path ").append(reader.getPath()).toString());
          }
          reader.skipAttributeValue();
        }
        instance.title = reader.nextTextContent();
      }
    });
    childElementBinders.put("shuffle", new ChildElementBinder<ConsoleStatusModel>() {
      @Override
      public void fromXml(XmlReader reader, TikXmlConfig config, ConsoleStatusModel instance) throws IOException {
        while (reader.hasAttribute()) {
          String attrName = reader.nextAttributeName();
          if (config.exceptionOnUnreadXml() && !attrName.startsWith("xmlns")) {
            throw new IOException(new StringBuilder("Unread attribute '").append(attrName).append("' at path ").append(reader.getPath()).toString());
          }
          reader.skipAttributeValue();
        }
        instance.shuffle = reader.nextTextContentAsInt();
      }
    });
  }

  /**
   * Runs inside the element the caller has opened. A child tag that appears twice is bound twice,
   * so the last value wins. Tags that never appear leave the model's field defaults in place.
   */
  @Override
  public ConsoleStatusModel fromXml(XmlReader reader, TikXmlConfig config) {
    // Every Throwable, including the IOExceptions built below, goes through rethrow, which lets a
    // checked exception leave a method that declares none.
    try {
      ConsoleStatusModel instance = new ConsoleStatusModel();
      while (reader.hasAttribute()) {
        String attrName = reader.nextAttributeName();
        // Namespace declarations are always tolerated. With exceptionOnUnreadXml off, every
        // attribute on the root is skipped.
        if (config.exceptionOnUnreadXml() && !attrName.startsWith("xmlns")) {
          throw new IOException(new StringBuilder("Could not map the xml attribute with the name '").append(attrName).append("' at path ").append(reader.getPath()).append(" to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().").toString());
        } else {
          reader.skipAttributeValue();
        }
      }

      while (true) {
        if (reader.hasElement()) {
          reader.beginElement();
          String qName = reader.nextElementName();
          // A null result means the tag has no field; it then either throws or has its whole
          // subtree skipped.
          ChildElementBinder<ConsoleStatusModel> childBinder = childElementBinders.get(qName);
          if (childBinder != null) {
            childBinder.fromXml(reader, config, instance);
            // Pairs with the beginElement above, so the next loop pass starts at the following
            // sibling.
            reader.endElement();
          } else {
            if (config.exceptionOnUnreadXml()) {
              throw new IOException(new StringBuilder("Could not map the xml element with the tag name <").append(qName).append("> at path '").append(reader.getPath()).append("' to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().").toString());
            }
            // skipRemainingElement uses up the unknown element through its end tag, so no
            // endElement call follows on this branch.
            reader.skipRemainingElement();
          }
          continue;
        }

        // skip unmapped text content and keep reading
        if (reader.hasTextContent()) {
          // With exceptionOnUnreadXml on, any text directly inside the console element is an error
          // rather than being ignored.
          if (config.exceptionOnUnreadXml()) {
            throw new IOException(new StringBuilder("Could not map the xml element's text content at path '").append(reader.getPath()).append(" to java class. Have you annotated such a field in your java class to map the xml element's text content? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().").toString());
          }
          reader.skipTextContent();
          continue;
        }

        // Reached when the reader has neither another child nor text, that is at the element's
        // end. The closing tag itself is left to the caller.
        return instance;
      }
    } catch (Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  /**
   * Child order is volume, filename, artist, album, repeat, lengthms, length, bitrate, position,
   * title, shuffle. A reader of this output does not depend on that order, because fromXml
   * dispatches by name.
   */
  @Override
  public void toXml(XmlWriter writer, TikXmlConfig config, ConsoleStatusModel value, String elementName) throws IOException {
    // A null value produces no output at all, not even an empty element.
    if (value != null) {
      // A null elementName falls back to "console", the name in the model's @Xml annotation.
      if (elementName == null) {
        writer.beginElement("console");
      } else {
        writer.beginElement(elementName);
      }

      // Int fields are always written, so a default volume of 0 becomes <volume>0</volume>.
      if (true) {
        writer.beginElement("volume");
        writer.textContent(value.volume);
        writer.endElement();
      }

      // Only null strings are omitted. The model's "" default is still written, as an empty
      // filename element.
      if (value.filename != null) {
        writer.beginElement("filename");
        if (value.filename != null) {
          writer.textContent(value.filename);
        }
        writer.endElement();
      }

      if (value.artist != null) {
        writer.beginElement("artist");
        if (value.artist != null) {
          writer.textContent(value.artist);
        }
        writer.endElement();
      }

      if (value.album != null) {
        writer.beginElement("album");
        if (value.album != null) {
          writer.textContent(value.album);
        }
        writer.endElement();
      }

      if (true) {
        writer.beginElement("repeat");
        writer.textContent(value.repeat);
        writer.endElement();
      }

      if (true) {
        writer.beginElement("lengthms");
        writer.textContent(value.lengthms);
        writer.endElement();
      }

      if (value.length != null) {
        writer.beginElement("length");
        if (value.length != null) {
          writer.textContent(value.length);
        }
        writer.endElement();
      }

      if (true) {
        writer.beginElement("bitrate");
        writer.textContent(value.bitrate);
        writer.endElement();
      }

      if (value.position != null) {
        writer.beginElement("position");
        if (value.position != null) {
          writer.textContent(value.position);
        }
        writer.endElement();
      }

      if (value.title != null) {
        writer.beginElement("title");
        if (value.title != null) {
          writer.textContent(value.title);
        }
        writer.endElement();
      }

      if (true) {
        writer.beginElement("shuffle");
        writer.textContent(value.shuffle);
        writer.endElement();
      }

      // Closes the root element opened at the top.
      writer.endElement();
    }
  }

  /**
   * Because generic casts are erased, the cast does nothing at runtime, and T is inferred as an
   * unchecked type at the call site. The original Throwable is therefore thrown unchanged. The
   * RuntimeException return type is never produced; it only lets callers write throw rethrow(...).
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
    throw (T) throwable;
  }
}
