/*
 * Builds the undo history from typed characters, either as TypingCommand runs through recordChar
 * or as CharBatchCommand batches through recordChars. Both methods merge into the current command
 * or append a new one, and both start over with a cleared history when there is no current
 * command.
 */
package com.selrara.fiinote.editor.core.write.undo;

import android.content.Context;

import com.selrara.fiinote.util.HistoryManager;

public final class UndoManager extends HistoryManager{

	private long lastTime;
	public UndoManager(Context host) {
		super(host);
	}
	
	// consecutive characters typed at one position within 500 ms are merged into one command
	public final void recordChar(int position,int c){
		if(this.current == null){
			this.current = new TypingCommand( position,  c);
			lastTime = System.currentTimeMillis();
			history.clear();
			history.add(this.current);
		}else{
			// The history is trimmed to the current command's index before any merge or append.
			history.trimTo(this.current.index);
			if(this.current.type == 1 && ((UndoCommand)this.current).position == position ){
				int ch = ((TypingCommand)this.current).character;
				// Merging needs the next code in sequence. A run started with 97 at count 1 takes
				// 98, then 99, each within 500 ms of the previous one; a second 97 starts a new
				// command.
				if(ch+((TypingCommand)this.current).count== c && System.currentTimeMillis()-lastTime< 500){
					((TypingCommand)this.current).count++;
					lastTime = System.currentTimeMillis();
					return;
				}
			}
			lastTime = System.currentTimeMillis();
			this.current = new TypingCommand( position,  c);
			history.add(this.current);
		}	
	}
	
	public final void recordChars(int position,int c,int L){
		if(this.current == null){
			this.current = new CharBatchCommand( position,  c,L);
			lastTime = System.currentTimeMillis();
			history.clear();
			history.add(this.current);
		}else{
			history.trimTo(this.current.index);
			// Unlike recordChar, any code merges here as long as type, position and the 500 ms
			// window match; L only sizes a newly created batch.
			if(this.current.type ==2 && ((UndoCommand)this.current).position == position && System.currentTimeMillis()-lastTime< 500){
				CharBatchCommand cbc = (CharBatchCommand)this.current;
				
				cbc.characters[cbc.count++] = c;
				lastTime = System.currentTimeMillis();
			}else{
				lastTime = System.currentTimeMillis();
				this.current = new CharBatchCommand( position,  c,L);
				history.add(this.current);
			}
		}	
	}



	@Override
	protected final void flush(boolean onStop) {}
	

}
