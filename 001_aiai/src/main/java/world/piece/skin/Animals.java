/*
 * Supplies image filenames by agent number: 1 gives cat.png, 2 gives dog.png, and 0 or any number
 * above 2 gives null.
 */
package world.piece.skin;

public class Animals extends FilePieceSkin
{

    @Override
    protected String filename(int who)
    {
        String[] names = { 
            null,
            "cat.png",
            "dog.png"
          };
        
        if (who >= names.length) return null;
        
        return names[who];
    }
    
}
