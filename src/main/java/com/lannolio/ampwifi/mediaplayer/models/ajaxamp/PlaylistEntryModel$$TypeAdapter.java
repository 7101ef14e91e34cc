/*
 * Maps a "track" XML element to a PlaylistEntryModel and back. It uses the same scheme as the
 * console adapter: the constructor maps the tags filename, index and title to binders that skip
 * the child's attributes and store its text, and fromXml walks the attributes, then the children,
 * until none remain. toXml always writes index and writes the two strings only when they are
 * non-null. Errors for unread XML depend on config.exceptionOnUnreadXml.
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

public class PlaylistEntryModel$$TypeAdapter implements TypeAdapter<PlaylistEntryModel> {
  /**
   * Filled only in the constructor and read by name in fromXml; each tag maps to exactly one field
   * setter.
   */
  private Map<String, ChildElementBinder<PlaylistEntryModel>> childElementBinders;

  public PlaylistEntryModel$$TypeAdapter() {
    childElementBinders = new HashMap<>();
    childElementBinders.put("filename", new ChildElementBinder<PlaylistEntryModel>() {
      @Override
      public void fromXml(XmlReader reader, TikXmlConfig config, PlaylistEntryModel instance) throws IOException {
        // Attributes must be consumed before the text read. Names starting with "xmlns" are always
        // skipped; other names throw only when exceptionOnUnreadXml is on.
        while (reader.hasAttribute()) {
          String attrName = reader.nextAttributeName();
          if (config.exceptionOnUnreadXml() && !attrName.startsWith("xmlns")) {
            throw new IOException(new StringBuilder("Unread attribute '").append(attrName).append("' at path ").append(reader.getPath()).toString());
          }
          reader.skipAttributeValue();
        }
        instance.filename = reader.nextTextContent();
      }
    });
    childElementBinders.put("index", new ChildElementBinder<PlaylistEntryModel>() {
      @Override
      public void fromXml(XmlReader reader, TikXmlConfig config, PlaylistEntryModel instance) throws IOException {
        while (reader.hasAttribute()) {
          String attrName = reader.nextAttributeName();
          if (config.exceptionOnUnreadXml() && !attrName.startsWith("xmlns")) {
            throw new IOException(new StringBuilder("Unread attribute '").append(attrName).append("' at path ").append(reader.getPath()).toString());
          }
          reader.skipAttributeValue();
        }
        // Text such as "7" is stored as index 7. Without this tag, index keeps the int default 0.
        instance.index = reader.nextTextContentAsInt();
      }
    });
    childElementBinders.put("title", new ChildElementBinder<PlaylistEntryModel>() {
      @Override
      public void fromXml(XmlReader reader, TikXmlConfig config, PlaylistEntryModel instance) throws IOException {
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
  }

  /**
   * The caller has opened the track element, and the method stops at its end without closing it.
   */
  @Override
  public PlaylistEntryModel fromXml(XmlReader reader, TikXmlConfig config) {
    // Any failure, including the IOExceptions built here, passes through rethrow unchanged.
    try {
      PlaylistEntryModel instance = new PlaylistEntryModel();
      while (reader.hasAttribute()) {
        String attrName = reader.nextAttributeName();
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
          // A repeated tag is bound again and overwrites the earlier value.
          ChildElementBinder<PlaylistEntryModel> childBinder = childElementBinders.get(qName);
          if (childBinder != null) {
            childBinder.fromXml(reader, config, instance);
            // Closes the child opened above, so the loop resumes at the next sibling.
            reader.endElement();
          } else {
            if (config.exceptionOnUnreadXml()) {
              throw new IOException(new StringBuilder("Could not map the xml element with the tag name <").append(qName).append("> at path '").append(reader.getPath()).append("' to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().").toString());
            }
            // Consumes the unknown child through its end tag, which is why endElement is not
            // called on this branch.
            reader.skipRemainingElement();
          }
          continue;
        }

        // skip unmapped text content and keep reading
        if (reader.hasTextContent()) {
          // Stray text inside a track fails only under exceptionOnUnreadXml; otherwise it is
          // skipped and reading goes on.
          if (config.exceptionOnUnreadXml()) {
            throw new IOException(new StringBuilder("Could not map the xml element's text content at path '").append(reader.getPath()).append(" to java class. Have you annotated such a field in your java class to map the xml element's text content? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().").toString());
          }
          reader.skipTextContent();
          continue;
        }

        // Neither a child nor text remains, so the track is complete.
        return instance;
      }
    } catch (Throwable throwable) {
      throw rethrow(throwable);
    }
  }

  @Override
  public void toXml(XmlWriter writer, TikXmlConfig config, PlaylistEntryModel value, String elementName) throws IOException {
    // A null entry writes nothing.
    if (value != null) {
      if (elementName == null) {
        // Without an explicit name, the element is called "track", as declared on the model.
        writer.beginElement("track");
      } else {
        writer.beginElement(elementName);
      }

      // A null filename is left out; a read entry never has a null filename unless the tag was
      // absent.
      if (value.filename != null) {
        writer.beginElement("filename");
        if (value.filename != null) {
          writer.textContent(value.filename);
        }
        writer.endElement();
      }

      // index is a primitive, so it is always emitted, as <index>0</index> when unset.
      if (true) {
        writer.beginElement("index");
        writer.textContent(value.index);
        writer.endElement();
      }

      if (value.title != null) {
        writer.beginElement("title");
        if (value.title != null) {
          writer.textContent(value.title);
        }
        writer.endElement();
      }

      writer.endElement();
    }
  }

  /**
   * The unchecked cast is erased, so the original Throwable is thrown as-is. The return type only
   * lets callers write throw rethrow(...).
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
    throw (T) throwable;
  }
}
