package zensatec.framework.adventure.engine;

/**
 * Kind code 7 marks this element as a script command.
 */
public final class ScriptCommand extends Element {
	private String[] args;
	private int opcode;
	private int mode;
	private Object result;
	
	protected ScriptCommand (String name) {
		super(name);
		kind = 7;
	}
	
	protected final void setOpcode (int opcode) {
		this.opcode = opcode;		
	}
	
	/**Set mode of operation for the command (if applicable).*/
	protected final void setMode (int mode) {
		this.mode = mode;
	}
	
	protected final void execute () {
		// Cleared first, so an opcode that sets nothing, or an unknown opcode, leaves a null
		// result rather than the previous one.
		result = null;
		
		switch (opcode) {
			case 0: 
				// args[0] names the item and args[1] its attribute; both lookups are cast without
				// a check.
				Item item = (Item)Game.getInstance().find(2, args[0]);
				Attribute att = (Attribute)item.getChild(args[1], 0);
				String type = att.type;
				
				// Copy or set values
				if (mode == 0) {
					// Copy values
					Item sourceItem = (Item)Game.getInstance().find(2, args[2]);
					// Copy mode needs args[2] and args[3] naming the source item and attribute.
					Attribute src = (Attribute)sourceItem.getChild(args[3], 0);
					att.setValues(src.value);
				}
				else if (mode == 1) {
					// Set values
					Values val = att.value;
					if (type.equals("Image")) {
						val.setValue(1, args[3]);
						// args[2] must parse as an integer, or parseInt below throws
						// NumberFormatException.
						String imageType = String.valueOf(args[2]);				// Set image type
						val.setValue(0, imageType);
						
						if (Integer.parseInt(imageType) == 2) {
							// args[4] is only read when the image type is 2, so shorter argument
							// lists are fine for other image types.
							val.setValue(2, String.valueOf(args[4]));
						}
					}
					else if (type.equals("String")) {
						val.setValue(0, args[2]);
						val.setValue(1, args[3]);
					}
					else {
						att.setValue(args[2]);
					}
				}
			// Every mode of opcode 0 reports the raw argument array as its result.
			result = args;
			break;
			
			case 1				: 
				Game game = Game.getInstance();
				Item movedItem = (Item)game.find(2, args[0]);
				movedItem.moveTo((Location)game.find(1, args[1]));
			break;
			
			case 2			:
				Conversation conv = (Conversation)Game.getInstance().find(4, args[0]);
				result = conv.getChild(args[1], 0);
			break;
			
			case 3: 
				// Needs at least three arguments; only the first three are passed on.
				result = new Object[]{args[0],args[1],args[2] };
			break;
		}
		
		// Runs for every opcode, including unknown ones, after the result is set, so the effect
		// handler can read getResult().
		Game.getInstance().handleEvent(this);
	}
	
	protected final void setArgs (String[] args) {
		this.args = args;
	}
	
	/**@return result of the last execution*/
	public final Object getResult () {
		return result;
	}
	
	public final int getOpcode () {
		return opcode;
	}
}
