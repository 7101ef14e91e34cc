/*
 * Maps a playlist XML element to a PlaylistModel and writes one back. Reading is a two-step pass
 * over one element. Attributes come first, and each name is looked up in attributeBinders. Child
 * content comes next: each child tag is looked up in childElementBinders, and text content is
 * either rejected or skipped. Unknown names either throw or are skipped, depending on
 * config.exceptionOnUnreadXml(). toXml writes the same attribute names and "track" children that
 * fromXml reads, so a written playlist parses back to the same counts and entries. For example, a
 * playlist with dirty="3", playing="1" and two track children reads as dirty 3, playing 1 and two
 * entries.
 */
package com.lannolio.ampwifi.mediaplayer.models.ajaxamp;

import com.tickaroo.tikxml.TikXmlConfig;
import com.tickaroo.tikxml.XmlReader;
import com.tickaroo.tikxml.XmlWriter;
import com.tickaroo.tikxml.typeadapter.AttributeBinder;
import com.tickaroo.tikxml.typeadapter.ChildElementBinder;
import com.tickaroo.tikxml.typeadapter.TypeAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlaylistModel$$TypeAdapter implements TypeAdapter<PlaylistModel> {
  
  /**
   * Keyed by the exact attribute name; each binder reads the attribute value as an int into one
   * field of the model.
   */
  private Map<String, AttributeBinder<PlaylistModel>> attributeBinders = new HashMap<String, AttributeBinder<PlaylistModel>>();
  
  private Map<String, ChildElementBinder<PlaylistModel>> childElementBinders = new HashMap<String, ChildElementBinder<PlaylistModel>>();
  
  public PlaylistModel$$TypeAdapter() {
    attributeBinders.put("dirty", new AttributeBinder<PlaylistModel>() {
      
      public void fromXml(XmlReader reader, TikXmlConfig config, PlaylistModel value) throws IOException {
        value.dirty = reader.nextAttributeValueAsInt();
      }
    });
    attributeBinders.put("playing", new AttributeBinder<PlaylistModel>() {
      
      public void fromXml(XmlReader reader, TikXmlConfig config, PlaylistModel value) throws IOException {
        value.playing = reader.nextAttributeValueAsInt();
      }
    });
    
    // The only child tag handled here; every "track" element becomes one PlaylistEntryModel
    // appended in document order.
    childElementBinders.put("track", new ChildElementBinder<PlaylistModel>() {
      
      public void fromXml(XmlReader reader, TikXmlConfig config, PlaylistModel value) throws IOException {
        // The list is created on the first track, so a playlist with no track children keeps
        // entries null rather than empty.
        if(value.entries==null) {
             value.entries = new ArrayList<PlaylistEntryModel>();
        }
        // The entry adapter is looked up from config for each track and reads that track's
        // contents; the caller's endElement then closes the track element.
        value.entries.add(config.getTypeAdapter(PlaylistEntryModel.class).fromXml(reader, config)); 
        
      }
    });
    
    
    
  }
  
  @Override public PlaylistModel fromXml(XmlReader reader, TikXmlConfig config) {
     try {
        PlaylistModel value = new PlaylistModel();
        // Every attribute must be consumed, either by a binder or by a skip, before the reader
        // moves on to child content.
        while(reader.hasAttribute()) {
          String attributeName = reader.nextAttributeName();
          AttributeBinder<PlaylistModel> attributeBinder =  attributeBinders.get(attributeName);
          if(attributeBinder != null) {
             attributeBinder.fromXml(reader, config, value);
          } else {
            // Names starting with "xmlns" are namespace declarations that the reader exposes as
            // attributes, so even strict mode skips them.
            if(config.exceptionOnUnreadXml() && !attributeName.startsWith("xmlns")) {
              throw new IOException("Could not map the xml attribute with the name '" + attributeName + "' at path " + reader.getPath() + " to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().");
            } else {
              reader.skipAttributeValue();
            }
          } 
        }
        while(true) {
          if(reader.hasElement()) {
             reader.beginElement();
             String tagName = reader.nextElementName();
             ChildElementBinder<PlaylistModel> childBinder = childElementBinders.get(tagName);
             if(childBinder != null) {
                childBinder.fromXml(reader, config, value);
                // This call runs only after a bound child, because skipRemainingElement on the
                // other branch consumes up to and including the element's end by itself.
                reader.endElement();
             } else {
                if(config.exceptionOnUnreadXml()) {
                   throw new IOException("Could not map the xml element with the tag name <" + tagName + "> at path '"+ reader.getPath() +"' to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().");
                } else {
                   reader.skipRemainingElement();
                }
             }
          } else if (reader.hasTextContent()) {
             if(config.exceptionOnUnreadXml()) {
                throw new IOException("Could not map the xml element's text content at path '"+ reader.getPath() +" to java class. Have you annotated such a field in your java class to map the xml element's text content? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().");
             } else {
                reader.skipTextContent();
             }
          } else {
             // Reached when neither a child element nor text remains, meaning this element's
             // content is exhausted; closing the element is left to the caller.
             break;
          }
        }
        return value;
    } catch(Throwable e) {
      // rethrow lets the checked IOExceptions thrown above escape fromXml, even though its
      // signature declares none.
      throw rethrow (e); 
    }
  }
  
  @Override public void toXml(XmlWriter writer, TikXmlConfig config, PlaylistModel value, String eName) throws IOException {
    if(value==null) { 
       return;
    }
    // A null eName falls back to "playlist", the same name the model's @Xml annotation uses.
    writer.beginElement(eName==null?"playlist":eName);
    // Both attributes are always written, including their default of 0.
    writer.attribute("dirty", value.dirty);
    writer.attribute("playing", value.playing);
    List<PlaylistEntryModel> entries = value.entries;
    if(entries!=null) {
       int size = entries.size();
       for(int i=0;i<size;i++) {
         PlaylistEntryModel entry = entries.get(i);
         // Each entry is written as a "track" element, the same key fromXml binds, so the output
         // reads back as the same list.
         config.getTypeAdapter(PlaylistEntryModel.class).toXml(writer, config, entry, "track");
       }
    }
    writer.endElement();
  }
  
  /** Throws the given throwable without having to declare it. */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
    throw (T)t;
  }
}
