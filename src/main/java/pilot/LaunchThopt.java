/*
 * Starts the application by deleting the previous output.txt and error.txt, sending standard
 * output and error into those files in append mode, and then building and showing the Pilot
 * window, with a dialog when resources cannot be loaded.
 */
package pilot;

import java.awt.Frame;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.MissingResourceException;

import javax.swing.JOptionPane;

/** Launches application */
public class LaunchThopt{

        static String[] comp = { "CO2" };
	static double[] fract_mol = { 1.00 };

        /** Redirects output streams and opens the main window */
	public static void main (String args[]) throws IOException,ClassNotFoundException,
                                          ExceptionInInitializerError {
	    /* Remove previous output and error files */
	    try{
	    // Relative names resolve against the working directory, and delete returns false instead
	    // of throwing when a file is absent, so only a SecurityException reaches the catch.
	    File fich = new File("output.txt");
	    fich.delete();
	    fich = new File("error.txt");
	    fich.delete();
	    }
            catch (SecurityException sexception) {
		sexception.printStackTrace();
		String msg = "Error deleting output or error file. Check your security privileges";
		msg += "\nor install the Thermoptim security access pack.";
		JOptionPane.showMessageDialog(new Frame(),msg);
	    }
	    try { 
               // Append mode only matters if the delete above failed; otherwise the file starts
               // empty.
               PrintStream ps = new PrintStream( new FileOutputStream("output.txt",true));
               System.setOut(ps);
            }
	    catch(IOException ioexception) {
	      // Standard error has not been redirected yet, so this trace goes to the console's
	      // stream.
	      ioexception.printStackTrace();
	    }
	    try {
               PrintStream ps = new PrintStream( new FileOutputStream("error.txt",true));
	      System.setErr(ps);
            }
	    catch(IOException ioexception) {
	      ioexception.printStackTrace();
	    }
		/* Start graphic interface */
		try {
                   Pilot pilot = new Pilot();
		   pilot.setVisible(true);
		}
		catch(MissingResourceException ex) {
		String msg = "Error accessing international resource file.";
		msg += " Check your inth.zip file version";
	        JOptionPane.showMessageDialog(new Frame(),msg);
                System.exit(0);
	    }
	    catch (ExceptionInInitializerError ex) {
			// This goes through the redirected System.out, so it ends up in output.txt.
			System.out.println(ex.getException());
	    }
	}
}
