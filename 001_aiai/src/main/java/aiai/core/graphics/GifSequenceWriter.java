package aiai.core.graphics;

import java.awt.image.RenderedImage;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

/**
 * Writes frames to an animated GIF with the JDK's GIF writer.
 */
public class GifSequenceWriter
{
	private static final String FORMAT = "javax_imageio_gif_image_1.0";

	private final ImageWriter writer;
	private final ImageWriteParam param;
	private final IIOMetadata metadata;

	/**
	 * @param out where the GIF goes
	 * @param imageType BufferedImage type of the frames
	 * @param frameDelayMs time each frame shows
	 * @param loop whether the animation repeats
	 * @param overlay frames are drawn over the previous ones (not disposed), so a frame's transparent
	 *            pixels leave what was there: this suits frames that hold only the changes
	 */
	public GifSequenceWriter(ImageOutputStream out, int imageType, int frameDelayMs, boolean loop, boolean overlay)
			throws IOException
	{
		writer = ImageIO.getImageWritersBySuffix("gif").next();
		param = writer.getDefaultWriteParam();
		metadata = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromBufferedImageType(imageType), param);

		IIOMetadataNode root = (IIOMetadataNode) metadata.getAsTree(FORMAT);
		// Edits go into this tree copy and only take effect once it is set back with setFromTree
		// below.
		IIOMetadataNode control = child(root, "GraphicControlExtension");
		control.setAttribute("disposalMethod", overlay ? "doNotDispose" : "restoreToBackgroundColor");
		control.setAttribute("userInputFlag", "FALSE");
		control.setAttribute("transparentColorFlag", "FALSE");
		// GIF delays count hundredths of a second: 100 ms becomes 10, and anything under 10 ms
		// becomes 0.
		control.setAttribute("delayTime", Integer.toString(frameDelayMs / 10));
		control.setAttribute("transparentColorIndex", "0");

		IIOMetadataNode app = new IIOMetadataNode("ApplicationExtension");
		app.setAttribute("applicationID", "NETSCAPE");
		app.setAttribute("authenticationCode", "2.0");
		int repeats = loop ? 0 : 1;
		// Sub-block id 1, then the loop count with the low byte first; 0 means repeat forever.
		app.setUserObject(new byte[] { 1, (byte) (repeats & 0xff), (byte) ((repeats >> 8) & 0xff) });
		child(root, "ApplicationExtensions").appendChild(app);

		metadata.setFromTree(FORMAT, root);
		writer.setOutput(out);
		writer.prepareWriteSequence(null);
	}

	/**
	 * Returns the named child, matched without regard to case, or appends a new empty one.
	 */
	private static IIOMetadataNode child(IIOMetadataNode root, String name)
	{
		for (int i = 0; i < root.getLength(); i++)
			if (root.item(i).getNodeName().equalsIgnoreCase(name))
				return (IIOMetadataNode) root.item(i);
		IIOMetadataNode node = new IIOMetadataNode(name);
		root.appendChild(node);
		return node;
	}

	public void writeToSequence(RenderedImage img) throws IOException
	{
		// Every frame carries this same metadata, so all frames share one delay and disposal.
		writer.writeToSequence(new IIOImage(img, null, metadata), param);
	}

	/**
	 * Ends the sequence; the stream itself is left for its owner to close.
	 */
	public void close() throws IOException
	{
		writer.endWriteSequence();
	}
}
