/*
 * Shows a Jpd as a vertical stack of page images and runs its toolbar commands. setJpd replaces
 * the shown pages, and both open methods and Jpd.setViewer reach the viewer through it. Save
 * returns early and print reports an error while no jpd is set. Printing builds a Book with one
 * page format whose Printable draws each page through printPage, which prefers rendering the
 * source through Item.xdocRender to the stored image. Link items on each page become clickable
 * areas opened through the applet context or the desktop browser.
 */
package com.hg.jpd;

import com.hg.swing.Dialogs;
import com.hg.swing.FormatFilter;
import com.hg.swing.Resource;
import com.hg.util.HttpContent;
import com.hg.util.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

/**
 * Shows the pages of a jpd one after another in a scroll pane, with buttons to open, save, print
 * and about; subclasses (the xdoc viewer) override open(), open(String), save() and about().
 */
public class JpdViewer extends JPanel {
	/** Path or URL of the shown document. */
	public String filePath = "";
	/**
	 * When set, relative paths open against the applet's document base, and links open through its
	 * applet context instead of the desktop.
	 */
	protected JApplet applet;
	protected Jpd jpd;
	/**
	 * Holds one centred row per page, stacked vertically; setJpd rebuilds it.
	 */
	private JPanel pagePanel = new JPanel();
	private JLabel pageLabel = new JLabel(" ");

	public JpdViewer() {
		this(null);
	}

	public JpdViewer(JApplet applet) {
		super(new BorderLayout());
		this.applet = applet;
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.add(button(Messages.get("swing.Open"), Resource.getIcon("open"), "open"));
		toolBar.add(button(Messages.get("swing.Save"), Resource.getIcon("save"), "save"));
		toolBar.add(button(Messages.get("swing.Print"), Resource.getIcon("print"), "print"));
		toolBar.addSeparator();
		toolBar.add(button(Messages.get("swing.About"), Resource.getIcon("logo"), "about"));
		toolBar.addSeparator();
		toolBar.add(pageLabel);
		add(toolBar, BorderLayout.NORTH);
		pagePanel.setLayout(new BoxLayout(pagePanel, BoxLayout.Y_AXIS));
		// The gray shows between pages because each row is non-opaque and has an 8-pixel vertical
		// gap.
		pagePanel.setBackground(Color.gray);
		JScrollPane scroll = new JScrollPane(pagePanel);
		// Without this, each arrow or wheel step would move a single pixel, because the page panel
		// is not Scrollable.
		scroll.getVerticalScrollBar().setUnitIncrement(20);
		add(scroll, BorderLayout.CENTER);
	}

	/**
	 * Icon-only button whose text becomes the tool tip; command picks which overridable method
	 * runs, and any command other than open, save or print runs about.
	 */
	private JButton button(String text, Icon icon, final String command) {
		JButton button = new JButton(icon);
		button.setToolTipText(text);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Print gets an empty printer name, which selects the default printer.
				if(command.equals("open")) open();
				else if(command.equals("save")) save();
				else if(command.equals("print")) print("");
				else about();
			}
		});
		return button;
	}

	/** Shows the pages of the document. */
	public void setJpd(Jpd jpd) {
		this.jpd = jpd;
		// removeAll drops the views of any earlier document before one row per page is added.
		pagePanel.removeAll();
		for(int i = 0; i < jpd.getPageCount(); i++) {
			JPanel row = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 8));
			row.setOpaque(false);
			row.add(new PageView(jpd.getPage(i)));
			pagePanel.add(row);
		}
		// For example, a three-page document titled Report reads "Report  3P".
		pageLabel.setText(jpd.title + "  " + jpd.getPageCount() + "P");
		// Rows change after the panel may already be shown, so layout and painting must be redone.
		pagePanel.revalidate();
		pagePanel.repaint();
	}

	/** Chooses a jpd file and opens it. */
	public void open() {
		// The chooser starts at the last opened or saved path.
		JFileChooser chooser = new JFileChooser(filePath);
		chooser.setDialogTitle(Messages.get("swing.Open"));
		chooser.setFileFilter(new FormatFilter("jpd", "JPD"));
		if(chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			open(chooser.getSelectedFile().getPath());
		}
	}

	/** Opens a jpd from a file path or URL (relative to the applet's page inside an applet). */
	public void open(String path) {
		try {
			URL url = null;
			if(path.indexOf(":/") > 1 || path.startsWith("file:")) {
				url = new URL(path);
			} else if(applet != null && !new File(path).isAbsolute()) {
				url = new URL(applet.getDocumentBase(), path);
			}
			InputStream in;
			// Without a URL the path is read as a local file; http and https go through
			// HttpContent, and other schemes use openStream.
			if(url == null) {
				in = new FileInputStream(path);
			} else if(url.getProtocol().startsWith("http")) {
				in = new HttpContent((HttpURLConnection) url.openConnection()).getInputStream();
			} else {
				in = url.openStream();
			}
			// The stream is closed even when reading fails; filePath changes only after a
			// successful read, and any error ends in the dialog below.
			try {
				setJpd(Jpd.read(in));
			} finally {
				in.close();
			}
			filePath = path;
		} catch(Exception e) {
			Dialogs.showError(this, e);
		}
	}

	/** Saves the shown document as jpd or page images. */
	public void save() {
		// There is nothing to save before a document is set.
		if(jpd == null) return;
		JFileChooser chooser = new JFileChooser();
		// The current path is offered as the file name; JPD is the initial filter, PNG the other
		// choice.
		chooser.setSelectedFile(new File(filePath));
		chooser.setDialogTitle(Messages.get("swing.Save"));
		chooser.addChoosableFileFilter(new FormatFilter("png", "PNG"));
		chooser.setFileFilter(new FormatFilter("jpd", "JPD"));
		if(chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
			String path = chooser.getSelectedFile().getPath();
			// A name without a dot gets the chosen FormatFilter's toString appended, and Jpd.save
			// reads the ending to write page images or a jpd file.
			if(chooser.getSelectedFile().getName().indexOf('.') < 0 && chooser.getFileFilter() instanceof FormatFilter) {
				path += chooser.getFileFilter().toString();
			}
			try {
				jpd.save(path);
				// filePath changes only after the save succeeds.
				filePath = path;
			} catch(Exception e) {
				Dialogs.showError(this, e);
			}
		}
	}

	/**
	 * Prints the document through java.awt.print on the named printer, or the default one for an
	 * empty name; an error is shown where there is no such printer.
	 */
	public void print(String printer) {
		try {
			// A missing or empty document is reported through the same error dialog as printer
			// failures.
			if(jpd == null || jpd.getPageCount() == 0) {
				throw new PrinterException(Messages.get("jpd.NoPage"));
			}
			PrintService service = null;
			if(printer == null || printer.length() == 0) {
				service = PrintServiceLookup.lookupDefaultPrintService();
			} else {
				// Names match ignoring case; when several match, the last one is used.
				PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
				for(int i = 0; i < services.length; i++) {
					if(services[i].getName().equalsIgnoreCase(printer)) service = services[i];
				}
			}
			if(service == null) {
				throw new PrinterException(Messages.get("jpd.NoPrinter") + " " + printer);
			}
			// The job prints directly, with no print dialog, using the page format from the Book.
			PrinterJob job = PrinterJob.getPrinterJob();
			job.setPrintService(service);
			job.setJobName(jpd.title.length() > 0 ? jpd.title : "jpd");
			job.setPageable(createBook());
			job.print();
		} catch(Exception e) {
			Dialogs.showError(this, e);
		}
	}

	/** All pages at the document's paper size, without margins. */
	protected Book createBook() {
		// Landscape when wider than tall: the paper keeps portrait proportions and the orientation
		// turns it, e.g. an 842x595 document gets 595x842 paper printed in landscape.
		boolean landscape = jpd.width > jpd.height;
		int w = landscape ? jpd.height : jpd.width, h = landscape ? jpd.width : jpd.height;
		Paper paper = new Paper();
		paper.setSize(w, h);
		paper.setImageableArea(0, 0, w, h);
		PageFormat format = new PageFormat();
		format.setOrientation(landscape ? PageFormat.LANDSCAPE : PageFormat.PORTRAIT);
		format.setPaper(paper);
		Book book = new Book();
		// One Printable serves every page of the book; the index check answers NO_SUCH_PAGE for
		// requests beyond the page count.
		book.append(new Printable() {
			public int print(Graphics g, PageFormat pf, int index) throws PrinterException {
				if(index >= jpd.getPageCount()) return NO_SUCH_PAGE;
				printPage((Graphics2D)g, index);
				return PAGE_EXISTS;
			}
		}, format, jpd.getPageCount());
		return book;
	}

	/** Draws a page for the printer: from the source through Item.xdocRender where there is one, else its image. */
	protected void printPage(Graphics2D g, int index) throws PrinterException {
		// The backdrop is drawn first, stretched to the document size, so the page drawn next lies
		// over it.
		if(jpd.printBack != null) {
			g.drawImage(jpd.printBack, 0, 0, jpd.width, jpd.height, null);
		}
		String source = jpd.getSource();
		// The renderer is tried only when both it and a source exist; if it throws, control falls
		// through to the stored image, scaled to the document size.
		if(Item.xdocRender != null && source != null) {
			try {
				Item.xdocRender.paint(g, source, jpd.sourcePath, index);
				return;
			} catch(Exception e) {
				// the page image is printed instead
			}
		}
		g.drawImage(jpd.getPage(index).getImage(), 0, 0, jpd.width, jpd.height, null);
	}

	public void about() {
		// The HTML always starts with the header; title, author with organization, and description
		// follow only when a document is shown.
		StringBuffer desc = new StringBuffer("<html><b>JPD ").append(Messages.get("doc.Viewer")).append("</b>");
		if(jpd != null) {
			desc.append("<br>").append(jpd.title).append("<br>").append(jpd.author).append(" ").append(jpd.organization)
				.append("<br>").append(jpd.description);
		}
		Dialogs.showHtml(this, desc.toString(), Resource.getIcon("logo"));
	}

	/** One page; a click on a link area opens the link. */
	class PageView extends JComponent {
		private JpdPage page;
		private List links;

		PageView(JpdPage page) {
			this.page = page;
			// Link items are taken once here; getItems returns a new list, so links added to the
			// page later are not seen.
			links = page.getItems(Item.LINK);
			setPreferredSize(new Dimension(page.width, page.height));
			// The maximum equals the preferred size so BoxLayout does not stretch the page, which
			// is one pixel per point.
			setMaximumSize(getPreferredSize());
			addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					Item link = linkAt(e.getX(), e.getY());
					// For a link item, name holds the url, as JpdPage.addLink stores it.
					if(link != null) browse(link.name);
				}
			});
			// Hovering over a link area shows a hand cursor and the url as tool tip; elsewhere
			// both are reset.
			addMouseMotionListener(new MouseAdapter() {
				public void mouseMoved(MouseEvent e) {
					Item link = linkAt(e.getX(), e.getY());
					setCursor(Cursor.getPredefinedCursor(link != null ? Cursor.HAND_CURSOR : Cursor.DEFAULT_CURSOR));
					setToolTipText(link != null ? link.name : null);
				}
			});
		}

		/**
		 * Returns the first link whose "x,y,w,h" area contains the point; areas whose value does
		 * not parse are skipped.
		 */
		Item linkAt(int x, int y) {
			for(int i = 0; i < links.size(); i++) {
				Rectangle r = ((Item)links.get(i)).getArea();
				if(r != null && r.contains(x, y)) return (Item)links.get(i);
			}
			return null;
		}

		protected void paintComponent(Graphics g) {
			// getImage flattens the page onto white on its first call, so the first paint also
			// ends any drawing still open on the page.
			g.drawImage(page.getImage(), 0, 0, null);
		}
	}

	void browse(String url) {
		try {
			// In an applet the link opens in a new window through its context, otherwise in the
			// desktop browser; errors such as a malformed url are shown in a dialog.
			if(applet != null) {
				applet.getAppletContext().showDocument(new URL(url), "_blank");
			} else {
				Desktop.getDesktop().browse(new URI(url));
			}
		} catch(Exception e) {
			Dialogs.showError(this, e);
		}
	}
}
