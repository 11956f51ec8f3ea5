/*
 * Builds a Game from one XML stream named after the resource with a .bxm suffix, reading its
 * sections strictly in order: groups, then items with attributes, events, conditions, clauses and
 * effects, then locations, modules and conversations. Later sections look up elements registered
 * by earlier ones through Game.find, so items must be loaded before locations, and locations
 * before modules. The stage field records progress, and any failure while parsing makes load
 * return null. loadEffects is shared by events and options, and the sequence it passes decides
 * where each ScriptCommand is stored.
 */
package zensatec.framework.adventure.engine;

import zensatec.resource.ResourceManager;
import zensatec.resource.Resource;
import zensatec.resource.loader.ResourceLoader;
import zensatec.util.StringUtil;
import zensatec.util.XmlReader;
import java.io.InputStream;

/**
 * Loads an Adventure.
 */
public final class GameLoader implements ResourceLoader {
  /** Constructs a GameLoader. */
  public GameLoader() {}

  /**
   * Loads an Adventure.
   * @parameter name resource name
   * @return the loaded Game, or null when loading fails
   */
  public final Resource load(String name) {

    // The constructor also makes this the instance returned by Game.getInstance, before any
    // parsing and even if loading later fails.
    Game game = new Game();

    InputStream input = ResourceManager.openStream(name + ".bxm");

    try {
      XmlReader reader;
      // Stage 50 covers groups and items, 80 covers locations, 90 covers modules and
      // conversations, and 100 means the whole file was read.
      game.stage = 50;
      (reader = new XmlReader(input)).seekStartTag("adventure");

      Group group;
      String elementName;
      // Each section loop runs until seekStartTag reports no further tag of that name.
      while(reader.seekStartTag("group")) {
        elementName = reader.getAttribute("name");
        group = new Group(elementName);
        game.register(group);
      }

      Item item;
      while(reader.seekStartTag("item")) {
        elementName = reader.getAttribute("name");
        item = new Item(elementName);
        Attribute attribute;
        Values values;
        String type;
        String attributeName;
        while(reader.seekStartTag("attribute")) {
          attributeName = reader.getAttribute("name");
          type = reader.getAttribute("type");
          // The element text is split on '#' into parts, and any part spelled null becomes a null
          // entry.
          values = new Values(reader.getText());
          attribute = new Attribute(attributeName);
          attribute.type = type;
          // The attribute has no Values yet, so setValues builds a fresh copy of the parsed parts.
          attribute.setValues(values);
          // 0: attribute table of the Item
          item.addChild(attribute, 0);
        }
        Event event;
        Condition condition;
        Clause clause;
        while(reader.seekStartTag("event")) {
          event = new Event(reader.getAttribute("name"));
          while(reader.seekStartTag("condition")) {
            condition = new Condition(reader.getAttribute("name"));
            while(reader.seekStartTag("clause")) {
              clause = new Clause(reader.getAttribute("name"));
              String targetItem = reader.getAttribute("item");
              String targetAttribute = reader.getAttribute("attribute");
              // A missing or non-numeric operator throws NumberFormatException here, and the outer
              // catch turns that into a null result.
              int operator = Integer.parseInt(reader.getAttribute("operator"));
              clause.setTarget(targetItem, targetAttribute);
              clause.setOperator(operator);
              boolean more = true;
              // Operands are collected until neither a clauseAttribute nor a clauseConstant tag is
              // found. Attribute operands take their attribute from the name attribute, while the
              // target uses the attribute attribute.
              while(more) {
                if(reader.seekStartTag("clauseAttribute")) {
                  String operandItem = reader.getAttribute("item");
                  String operandAttribute = reader.getAttribute("name");
                  clause.addAttributeOperand(operandItem, operandAttribute);
                }
                else
                if(reader.seekStartTag("clauseConstant")) {
                  String value = reader.getAttribute("value");
                  clause.addConstantOperand(value);
                }
                else
                {
                  more = false;
                }
              }
              // Clauses and conditions are both stored by name, so a repeated name replaces the
              // earlier one.
              condition.addChild(clause, 0);
            }
            event.addChild(condition, 0);
          }
          // Sequence 1 puts these effects in the Event's ordered effect list.
          loadEffects(reader, event, 1);
          // 1: event list of the Item
          item.addChild(event, 1);
        }
        game.register(item);
      }
      game.stage = 80;
      Location location;
      while(reader.seekStartTag("location")) {
        elementName = reader.getAttribute("name");
        location = new Location(elementName);
        String backgroundName;
        while(reader.seekStartTag("background")) {
          backgroundName = reader.getAttribute("name");
          // If several background tags appear, the last one's type and name win.
          location.setBackgroundType(Integer.parseInt(reader.getAttribute("type")));
          location.setBackground(backgroundName);
          // 2: region of a sprite sheet
          if(location.getBackgroundType() == 2) {
            location.setSubimageKey(reader.getAttribute("subimageKey"));
          }
        }
        while(reader.seekStartTag("locationItem")) {
          // The text names an Item registered in the earlier items section, looked up under kind
          // 2.
          elementName = reader.getText();
          item = (Item)game.find(2, elementName);
          location.addItem(item);
        }
        game.register(location);
      }
      game.stage = 90;
      Module module;
      while(reader.seekStartTag("module")) {
        elementName = reader.getAttribute("name");
        module = new Module(elementName);
        while(reader.seekStartTag("locationModule")) {
          elementName = reader.getText();
          // Locations are looked up under kind 1, so they must come from the earlier location
          // section.
          location = (Location)game.find(1, elementName);
          module.addLocation(location);
        }
        game.register(module);
      }
      Conversation conversation;
      while(reader.seekStartTag("conversation")) {
        elementName = reader.getAttribute("name");
        conversation = new Conversation(elementName);
        // The conversation is registered before its phases are read; the phases are then added to
        // the same object.
        game.register(conversation);
        Phase phase;
        while(reader.seekStartTag("phase")) {
          elementName = reader.getAttribute("name");
          phase = new Phase(elementName);
          String property = reader.getAttribute("property");
          String key = reader.getAttribute("key");
          phase.setProperty(property);
          phase.setKey(key);
          int imageType = Integer.parseInt(reader.getAttribute("imageType"));
          String imageName = reader.getAttribute("imageName");
          // Only the part before the first '#' is kept, so "door#2" becomes "door".
          imageName = StringUtil.split(imageName, '#')[0];
          phase.setImageName(imageName);
          Option option;
          while(reader.seekStartTag("option")) {
            option = new Option(reader.getAttribute("name"));
            // Sequence 0 stores option effects by name in the Option's table, so if two effects
            // share a name only the last is kept.
            loadEffects(reader, option, 0);
            phase.addChild(option, 0);
          }
          conversation.addChild(phase, 0);
        }
      }
      game.stage = 100;
    }
    catch(Throwable t) {
      // Any Throwable during parsing discards the partly built game, so the caller gets null.
      game = null;
    }
    finally {
      try {
        // The stream is closed after both success and failure, and any error while closing is
        // ignored.
        input.close();
      }
      catch(Throwable t) {
      }
    }
    return game;
  }

  /**
   * Argument counts depend on the opcode. Opcode 0 has an array of five: two params, then two more
   * for mode 0 or one to three more for mode 1. Opcodes 1 and 2 read two params and 3 reads three.
   * Other opcodes get null arguments.
   */
  private static void loadEffects(XmlReader reader, Element element, int arraySequence) {
    String name;
    int opcode;
    ScriptCommand command;
    // Effects are read until seekStartTag finds no further effect tag.
    while(reader.seekStartTag("effect")) {
      name = reader.getAttribute("name");
      opcode = Integer.parseInt(reader.getAttribute("type"));
      command = new ScriptCommand(name);
      command.setOpcode(opcode);
      String[] args = null;
      switch(opcode) {
        case 0 :
          args = new String[5];
          // newValueType sets the command mode and decides how many further params follow.
          int mode = Integer.parseInt(reader.getAttribute("newValueType"));
          command.setMode(mode);
          reader.seekStartTag("param");
          args[0] = reader.getText();
          reader.seekStartTag("param");
          args[1] = reader.getText();
          // A mode other than 0 or 1 reads only the first two params and leaves the other three
          // slots null.
          switch(mode) {
            case 0 :
              reader.seekStartTag("param");
              args[2] = reader.getText();
              reader.seekStartTag("param");
              args[3] = reader.getText();
              break;
            case 1 :
              reader.seekStartTag("param");
              args[2] = reader.getText();
              // In mode 1 the fourth and fifth params are optional and stay null when absent.
              if(reader.seekStartTag("param")) {
                args[3] = reader.getText();
              }
              if(reader.seekStartTag("param")) {
                args[4] = reader.getText();
              }
              break;
          }
          break;
        case 1 :
          args = new String[2];
          reader.seekStartTag("param");
          args[0] = reader.getText();
          reader.seekStartTag("param");
          args[1] = reader.getText();
          break;
        case 2 :
          args = new String[2];
          reader.seekStartTag("param");
          args[0] = reader.getText();
          reader.seekStartTag("param");
          args[1] = reader.getText();
          break;
        case 3 :
          args = new String[3];
          reader.seekStartTag("param");
          args[0] = reader.getText();
          reader.seekStartTag("param");
          args[1] = reader.getText();
          reader.seekStartTag("param");
          args[2] = reader.getText();
          break;
      }
      command.setArgs(args);
      // Sequence 1 appends to an Event's ordered effects, while 0 stores the command by name in an
      // Option's table.
      element.addChild(command, arraySequence);
    }
  }
}
