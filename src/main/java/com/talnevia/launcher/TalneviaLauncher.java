/*
 * Builds an undecorated Swing launcher window with a custom title bar, an artwork panel, a news
 * list, an update panel and a footer of link buttons, then starts the update check.
 * checkForUpdates works on a background thread: it fetches the config through LauncherService,
 * loads news, asks the service to ensure a Java runtime, downloads the client when needed and
 * finally enables the play button, posting every UI change back to the event dispatch thread with
 * invokeLater. Progress is a 0.0 to 1.0 fraction mapped onto a bar whose range is 0 to 1000. The
 * play button keeps one listener, swapped by setButtonAction as it moves between checking, retry
 * and play states, and launchGame starts the client on another thread and closes the window on
 * success.
 */
package com.talnevia.launcher;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public final class TalneviaLauncher
{
    /**
     * Palette shared by the builders and HeroPanel: GOLD for headings and markers, TEXT for body
     * text, GREEN for the play button, DARK for the window, PANEL and BORDER for the framed boxes.
     */
    private static final Color GOLD = new Color(217, 189, 99);
    private static final Color TEXT = new Color(238, 231, 208);
    private static final Color GREEN = new Color(92, 125, 54);
    private static final Color DARK = new Color(10, 8, 5);
    private static final Color PANEL = new Color(28, 24, 16);
    private static final Color BORDER = new Color(75, 67, 46);

    /**
     * Single service instance shared by the update thread and the launch thread.
     */
    private final LauncherService service = new LauncherService();

    /**
     * Widgets kept as fields because the worker threads change them later through invokeLater; all
     * are assigned while start builds the window, before checkForUpdates runs.
     */
    private JFrame frame;
    private JLabel motdLabel;
    private JLabel versionLabel;
    private JLabel statusLabel;
    private JProgressBar progressBar;
    private JButton playButton;
    private JPanel newsListPanel;

    /**
     * Pointer offset inside the title bar, recorded on press and used while dragging to keep the
     * same point of the bar under the cursor.
     */
    private int mouseX;
    private int mouseY;

    /**
     * Window icons at four sizes; icon32 also decorates the title bar label, so loadIcons must run
     * before buildTopBar.
     */
    private Image icon16;
    private Image icon32;
    private Image icon64;
    private Image icon128;

    public static void main(String[] args)
    {
        // Builds the whole UI on the event dispatch thread, as Swing requires.
        SwingUtilities.invokeLater(() -> new TalneviaLauncher().start());
    }

    private void start()
    {
        // Runs first because both setIconImages and buildTopBar read the icon fields.
        loadIcons();

        frame = new JFrame("Talnevia Launcher");
        // No native title bar, so the custom top bar supplies dragging, minimise and close.
        frame.setUndecorated(true);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setSize(1280, 760);
        frame.setLocationRelativeTo(null);
        frame.setLayout(new BorderLayout());
        frame.getContentPane().setBackground(DARK);

        // List.of rejects null elements; loadScaled returns a blank image rather than null when a
        // download fails, so a failed icon does not break this call.
        frame.setIconImages(List.of(icon16, icon32, icon64, icon128));

        frame.add(buildTopBar(), BorderLayout.NORTH);
        frame.add(buildMain(), BorderLayout.CENTER);
        frame.add(buildFooter(), BorderLayout.SOUTH);

        frame.setVisible(true);

        // Started after the window is shown so the status labels and progress bar are visible
        // while the check runs.
        checkForUpdates();
    }

    private void loadIcons()
    {
        // Each size fetches and scales the same image separately; a failed fetch leaves a
        // transparent square of that size.
        icon16 = loadScaled("https://game-site.example/assets/img/logo.png", 16, 16);
        icon32 = loadScaled("https://game-site.example/assets/img/logo.png", 32, 32);
        icon64 = loadScaled("https://game-site.example/assets/img/logo.png", 64, 64);
        icon128 = loadScaled("https://game-site.example/assets/img/logo.png", 128, 128);
    }

    private JPanel buildTopBar()
    {
        JPanel bar = new JPanel(new BorderLayout());
        bar.setBackground(new Color(31, 27, 18));
        bar.setBorder(BorderFactory.createMatteBorder(2, 2, 2, 2, BORDER));
        bar.setPreferredSize(new Dimension(1280, 48));

        JLabel title = new JLabel("  Talnevia Launcher");
        title.setForeground(GOLD);
        title.setFont(new Font("Verdana", Font.BOLD, 15));
        title.setIcon(new ImageIcon(icon32));

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 8, 8));
        buttons.setOpaque(false);

        JButton min = smallButton("-");
        JButton close = smallButton("X");

        // Minimises through the frame state, since the undecorated frame has no native buttons.
        min.addActionListener(e -> frame.setState(Frame.ICONIFIED));
        close.addActionListener(e -> System.exit(0));

        buttons.add(min);
        buttons.add(close);

        bar.add(title, BorderLayout.WEST);
        bar.add(buttons, BorderLayout.EAST);

        // Lets the undecorated window be moved by dragging its title bar
        MouseAdapter drag = new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent e)
            {
                mouseX = e.getX();
                mouseY = e.getY();
            }

            @Override
            public void mouseDragged(MouseEvent e)
            {
                // Screen position minus the press offset places the frame so the pressed point
                // stays under the cursor; pressing at (100, 20) and dragging to screen (600, 320)
                // moves the frame to (500, 300). This works because the bar sits at the frame's
                // top-left corner.
                frame.setLocation(e.getXOnScreen() - mouseX, e.getYOnScreen() - mouseY);
            }
        };

        // Both registrations are needed: presses are delivered to a MouseListener, drags to a
        // MouseMotionListener.
        bar.addMouseListener(drag);
        bar.addMouseMotionListener(drag);

        return bar;
    }

    private JPanel buildMain()
    {
        JPanel main = new JPanel(new BorderLayout(18, 0));
        main.setBackground(DARK);
        main.setBorder(new EmptyBorder(22, 26, 12, 26));

        main.add(buildHeroPanel(), BorderLayout.CENTER);
        main.add(buildRightPanel(), BorderLayout.EAST);

        return main;
    }

    private JPanel buildHeroPanel()
    {
        JPanel outer = stonePanel();
        // The outer framed box is 60 pixels wider than the hero panel; HeroPanel's drawing offsets
        // assume the 720 width.
        outer.setPreferredSize(new Dimension(780, 565));
        outer.setLayout(new BorderLayout());

        HeroPanel hero = new HeroPanel();
        hero.setPreferredSize(new Dimension(720, 500));
        hero.setBorder(BorderFactory.createLineBorder(BORDER, 3));

        outer.add(hero, BorderLayout.CENTER);
        return outer;
    }

    private JPanel buildRightPanel()
    {
        JPanel right = new JPanel();
        right.setOpaque(false);
        right.setPreferredSize(new Dimension(450, 565));
        // Vertical stack: news box, an 18 pixel gap, then the update box.
        right.setLayout(new BoxLayout(right, BoxLayout.Y_AXIS));

        JPanel news = stonePanel();
        news.setLayout(new BoxLayout(news, BoxLayout.Y_AXIS));
        news.setPreferredSize(new Dimension(450, 270));

        news.add(label("LATEST NEWS", 22, Font.BOLD, GOLD));
        news.add(Box.createVerticalStrut(18));

        // Kept as a field so loadNews can replace its rows after every fetch.
        newsListPanel = new JPanel();
        newsListPanel.setOpaque(false);
        newsListPanel.setLayout(new BoxLayout(newsListPanel, BoxLayout.Y_AXIS));
        news.add(newsListPanel);

        JPanel update = stonePanel();
        update.setLayout(new BoxLayout(update, BoxLayout.Y_AXIS));
        update.setPreferredSize(new Dimension(450, 250));

        motdLabel = label("Fetching latest launcher data...", 15, Font.PLAIN, TEXT);
        versionLabel = label("Client: checking...", 13, Font.BOLD, GOLD);
        statusLabel = label("Preparing launcher...", 13, Font.PLAIN, TEXT);

        // Range 0 to 1000 gives 0.1 percent steps; every caller multiplies a 0.0 to 1.0 fraction
        // by 1000.
        progressBar = new JProgressBar(0, 1000);
        progressBar.setForeground(new Color(90, 135, 55));
        progressBar.setBackground(new Color(8, 8, 6));
        progressBar.setBorder(BorderFactory.createLineBorder(BORDER, 2));
        progressBar.setStringPainted(false);
        progressBar.setMaximumSize(new Dimension(Integer.MAX_VALUE, 18));

        // Disabled until checkForUpdates finishes; the listener set here only matters once the
        // check enables the button.
        playButton = bigButton("CHECKING...");
        playButton.setEnabled(false);

        setButtonAction(playButton, e -> launchGame());

        JButton repair = smallWideButton("Repair Client");
        // Runs on the event dispatch thread: deletes the client jar, resets the play button and
        // bar, then reruns the full check so it finds no client jar on disk. deleteIfExists
        // returns quietly when the file is already missing.
        repair.addActionListener(e ->
        {
            try
            {
                Files.deleteIfExists(LauncherService.CLIENT_JAR);
                playButton.setEnabled(false);
                playButton.setText("CHECKING...");
                progressBar.setValue(0);
                checkForUpdates();
            }
            catch (Exception ex)
            {
                // A failed delete throws before the resets above, so the button and bar keep their
                // state and only the message changes.
                statusLabel.setText("Repair failed: " + ex.getMessage());
            }
        });

        update.add(motdLabel);
        update.add(Box.createVerticalStrut(12));
        update.add(versionLabel);
        update.add(Box.createVerticalStrut(12));
        update.add(statusLabel);
        update.add(Box.createVerticalStrut(16));
        update.add(progressBar);
        update.add(Box.createVerticalStrut(16));
        update.add(playButton);
        update.add(Box.createVerticalStrut(12));
        update.add(repair);

        right.add(news);
        right.add(Box.createVerticalStrut(18));
        right.add(update);

        return right;
    }

    private JPanel buildFooter()
    {
        JPanel footer = new JPanel(new BorderLayout());
        footer.setBackground(new Color(18, 15, 10));
        footer.setBorder(BorderFactory.createMatteBorder(3, 0, 0, 0, BORDER));
        footer.setPreferredSize(new Dimension(1280, 105));

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER, 14, 14));
        buttons.setOpaque(false);

        // navButton wires each of these to openUrl.
        buttons.add(navButton("WEBSITE", "https://game-site.example"));
        buttons.add(navButton("DISCORD", "https://discord.gg/example"));
        buttons.add(navButton("HISCORES", "https://game-site.example/hiscores/"));
        buttons.add(navButton("VOTE", "https://game-site.example/vote/"));

        // A null URL gives a button with no listener, so this one adds its own action.
        JButton settings = navButton("SETTINGS", null);
        settings.addActionListener(e -> statusLabel.setText("Settings panel coming soon."));
        buttons.add(settings);

        JPanel status = new JPanel(new BorderLayout());
        status.setOpaque(false);
        status.setBorder(new EmptyBorder(0, 24, 8, 24));

        status.add(label("All systems operational", 13, Font.PLAIN, new Color(140, 207, 88)), BorderLayout.WEST);
        status.add(label("Talnevia Launcher", 13, Font.PLAIN, new Color(169, 150, 98)), BorderLayout.EAST);

        footer.add(buttons, BorderLayout.CENTER);
        footer.add(status, BorderLayout.SOUTH);

        return footer;
    }

    /**
     * Builds one news row: a gold marker on the left, and in the centre a title above a wrapping,
     * read-only body.
     */
    private JPanel newsItem(String title, String body)
    {
        JPanel row = new JPanel(new BorderLayout(14, 0));
        row.setOpaque(false);
        row.setBorder(new EmptyBorder(6, 0, 8, 0));

        JLabel marker = label(">", 24, Font.BOLD, GOLD);
        marker.setPreferredSize(new Dimension(30, 42));

        JPanel text = new JPanel();
        text.setOpaque(false);
        text.setLayout(new BoxLayout(text, BoxLayout.Y_AXIS));
        text.setAlignmentX(Component.LEFT_ALIGNMENT);

        JLabel titleLabel = label(title, 15, Font.BOLD, GOLD);
        titleLabel.setAlignmentX(Component.LEFT_ALIGNMENT);

        // A JTextArea rather than a label so long bodies wrap at word boundaries within the column
        // width.
        JTextArea bodyArea = new JTextArea(body);
        bodyArea.setLineWrap(true);
        bodyArea.setWrapStyleWord(true);
        bodyArea.setEditable(false);
        bodyArea.setFocusable(false);
        bodyArea.setOpaque(false);
        bodyArea.setForeground(TEXT);
        bodyArea.setFont(new Font("Verdana", Font.PLAIN, 13));
        bodyArea.setBorder(null);
        bodyArea.setAlignmentX(Component.LEFT_ALIGNMENT);

        text.add(titleLabel);
        text.add(Box.createVerticalStrut(3));
        text.add(bodyArea);

        row.add(marker, BorderLayout.WEST);

        // Placing the text in the NORTH slot keeps it at its preferred height at the top instead
        // of stretching to the row's height.
        JPanel wrapper = new JPanel(new BorderLayout());
        wrapper.setOpaque(false);
        wrapper.add(text, BorderLayout.NORTH);

        row.add(wrapper, BorderLayout.CENTER);

        return row;
    }

    /**
     * Framed box used for the hero, news and update areas: a 3 pixel line border with 22 pixels of
     * padding inside it; callers set the layout.
     */
    private JPanel stonePanel()
    {
        JPanel panel = new JPanel();
        panel.setBackground(PANEL);
        panel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(BORDER, 3),
                new EmptyBorder(22, 22, 22, 22)
        ));
        return panel;
    }

    private JLabel label(String text, int size, int style, Color color)
    {
        JLabel label = new JLabel(text);
        label.setForeground(color);
        label.setFont(new Font("Verdana", style, size));
        return label;
    }

    /**
     * An unbounded maximum width with a fixed maximum height lets BoxLayout stretch the button
     * across the column without making it taller than 82 pixels.
     */
    private JButton bigButton(String text)
    {
        JButton button = new JButton(text);
        button.setFont(new Font("Verdana", Font.BOLD, 30));
        button.setForeground(new Color(241, 211, 111));
        button.setBackground(GREEN);
        button.setFocusPainted(false);
        button.setBorder(BorderFactory.createLineBorder(new Color(147, 168, 92), 3));
        button.setMaximumSize(new Dimension(Integer.MAX_VALUE, 82));
        button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        return button;
    }

    private JButton smallWideButton(String text)
    {
        JButton button = new JButton(text);
        button.setFont(new Font("Verdana", Font.BOLD, 13));
        button.setForeground(GOLD);
        button.setBackground(new Color(35, 29, 19));
        button.setFocusPainted(false);
        button.setBorder(BorderFactory.createLineBorder(BORDER, 2));
        // Same stretching rule as bigButton, capped at 36 pixels high.
        button.setMaximumSize(new Dimension(Integer.MAX_VALUE, 36));
        button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        return button;
    }

    /**
     * Adds a browser action only when url is non-null.
     */
    private JButton navButton(String text, String url)
    {
        JButton button = smallWideButton(text);
        button.setPreferredSize(new Dimension(150, 52));

        if (url != null)
        {
            button.addActionListener(e -> openUrl(url));
        }

        return button;
    }

    /**
     * Fixed 38 by 30 size for the title bar's minimise and close buttons.
     */
    private JButton smallButton(String text)
    {
        JButton button = new JButton(text);
        button.setFont(new Font("Arial", Font.BOLD, 15));
        button.setForeground(TEXT);
        button.setBackground(new Color(40, 35, 24));
        button.setFocusPainted(false);
        button.setBorder(BorderFactory.createLineBorder(BORDER, 2));
        button.setPreferredSize(new Dimension(38, 30));
        button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        return button;
    }

    /**
     * Runs the update sequence off the event dispatch thread so network and file work does not
     * freeze the window. Any exception from any step ends the sequence and switches the play
     * button to RETRY.
     */
    private void checkForUpdates()
    {
        new Thread(() ->
        {
            try
            {
                // Fixed progress marks are 0.10 connect, 0.15 Java, 0.35 checking, 0.45 download
                // and 1.0 done; the runtime and client callbacks move the bar between them.
                updateUi("Connecting to Talnevia...", 0.10);

                LauncherConfig config = service.fetchConfig();

                // loadNews catches its own failures, so a news error does not stop the update;
                // because it follows fetchConfig, a config failure skips the news as well.
                loadNews();

                SwingUtilities.invokeLater(() ->
                {
                    // A null motd falls back to a fixed greeting.
                    motdLabel.setText(config.motd == null ? "Welcome to Talnevia." : config.motd);
                    versionLabel.setText("Client version: " + config.clientVersion);
                });

                updateUi("Preparing bundled Java...", 0.15);
                // Callbacks may arrive on the service's own thread, so each is wrapped in
                // invokeLater; a progress of 0.5 sets the bar to 500.
                service.ensureJreInstalled((progress, text) ->
                        SwingUtilities.invokeLater(() ->
                        {
                            progressBar.setValue((int) (progress * 1000));
                            statusLabel.setText("Java Runtime: " + text);
                        }));

                updateUi("Checking client files...", 0.35);

                // The service decides from the fetched config whether the local client must be
                // downloaded.
                if (service.clientNeedsUpdate(config))
                {
                    updateUi("Downloading latest client...", 0.45);

                    service.downloadClient(config, (progress, text) ->
                            SwingUtilities.invokeLater(() ->
                            {
                                progressBar.setValue((int) (progress * 1000));
                                statusLabel.setText("Updating client: " + text);
                            }));

                    updateUi("Client updated successfully.", 1.0);
                }
                else
                {
                    updateUi("Client already up to date.", 1.0);
                }

                // Re-sets the listener so the button launches the game, replacing any RETRY action
                // left from an earlier failed check.
                SwingUtilities.invokeLater(() ->
                {
                    playButton.setText("PLAY NOW");
                    playButton.setEnabled(true);
                    setButtonAction(playButton, e -> launchGame());
                });
            }
            catch (Exception e)
            {
                e.printStackTrace();

                SwingUtilities.invokeLater(() ->
                {
                    statusLabel.setText("Launcher error: " + e.getMessage());
                    playButton.setText("RETRY");
                    playButton.setEnabled(true);

                    // The parameter is e2 because e is already the caught exception in scope and
                    // Java forbids a lambda parameter from shadowing it. Retry resets the button
                    // and bar, then starts a fresh check thread.
                    setButtonAction(playButton, e2 ->
                    {
                        playButton.setEnabled(false);
                        playButton.setText("CHECKING...");
                        progressBar.setValue(0);
                        checkForUpdates();
                    });
                });
            }
        }, "launcher-update-thread").start();
    }

    /**
     * Disables the button first so further clicks do nothing while the client starts.
     */
    private void launchGame()
    {
        playButton.setEnabled(false);
        playButton.setText("LAUNCHING...");
        statusLabel.setText("Launching Talnevia...");

        new Thread(() ->
        {
            try
            {
                // Launching runs on its own thread; on success the launcher window is disposed, on
                // failure the button returns to PLAY NOW with a fresh listener.
                service.launchClient();
                SwingUtilities.invokeLater(() -> frame.dispose());
            }
            catch (Exception e)
            {
                SwingUtilities.invokeLater(() ->
                {
                    statusLabel.setText("Failed to launch client: " + e.getMessage());
                    playButton.setEnabled(true);
                    playButton.setText("PLAY NOW");
                    setButtonAction(playButton, e2 -> launchGame());
                });
            }
        }, "launcher-start-thread").start();
    }

    /**
     * Posts a status line and a 0.0 to 1.0 fraction to the UI thread; 0.45 becomes bar value 450.
     */
    private void updateUi(String status, double progress)
    {
        SwingUtilities.invokeLater(() ->
        {
            statusLabel.setText(status);
            progressBar.setValue((int) (progress * 1000));
        });
    }

    /**
     * Called from button actions on the event dispatch thread, so the label is set directly. Any
     * failure, including a platform without Desktop support or a malformed URI, shows the same
     * generic message.
     */
    private void openUrl(String url)
    {
        try
        {
            Desktop.getDesktop().browse(new URI(url));
        }
        catch (Exception e)
        {
            statusLabel.setText("Failed to open link.");
        }
    }

    /**
     * Fetches news on the calling worker thread and rebuilds the list on the event dispatch
     * thread.
     */
    private void loadNews()
    {
        try
        {
            LauncherNewsItem[] items = service.fetchNews();

            SwingUtilities.invokeLater(() ->
            {
                // Cleared first so a retry or repair replaces the rows instead of appending to
                // them.
                newsListPanel.removeAll();

                // The welcome row covers only a null or empty array; if every entry considered
                // below is skipped, the list stays empty.
                if (items == null || items.length == 0)
                {
                    newsListPanel.add(newsItem("WELCOME TO TALNEVIA", "Latest updates will appear here."));
                }
                else
                {
                    // At most three entries are considered, and null entries or entries without a
                    // title are skipped: with five entries where the second has no title, only the
                    // first and third appear.
                    for (int i = 0; i < Math.min(items.length, 3); i++)
                    {
                        LauncherNewsItem item = items[i];

                        if (item != null && item.title != null)
                        {
                            newsListPanel.add(newsItem(item.title, item.body == null ? "" : item.body));
                        }
                    }
                }

                // Changing children needs revalidate to redo the layout and repaint to redraw.
                newsListPanel.revalidate();
                newsListPanel.repaint();
            });
        }
        catch (Exception e)
        {
            SwingUtilities.invokeLater(() ->
            {
                newsListPanel.removeAll();
                newsListPanel.add(newsItem("NEWS UNAVAILABLE", "Unable to load launcher news."));
                newsListPanel.revalidate();
                newsListPanel.repaint();
            });
        }
    }

    /**
     * Removes every existing listener before adding, leaving exactly one, so state changes do not
     * stack launches or retries on the play button.
     */
    private void setButtonAction(AbstractButton button, ActionListener listener)
    {
        for (ActionListener existing : button.getActionListeners())
        {
            button.removeActionListener(existing);
        }

        button.addActionListener(listener);
    }

    /**
     * Reads the image and scales it to the requested size; any failure, including ImageIO.read
     * returning null for an unreadable format, ends in the catch and yields a fully transparent
     * image of that size.
     */
    private Image loadScaled(String url, int width, int height)
    {
        try
        {
            BufferedImage image = ImageIO.read(new URL(url));
            return image.getScaledInstance(width, height, Image.SCALE_SMOOTH);
        }
        catch (Exception e)
        {
            return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        }
    }

    /**
     * Paints the artwork: a background image, a translucent dark overlay, a centred banner and a
     * centred subtitle.
     */
    private final class HeroPanel extends JPanel
    {
        /**
         * Both images are fetched once when the panel is constructed, not on each paint.
         */
        private final Image background = loadScaled("https://game-site.example/assets/img/launcher-bg.jpg", 900, 500);
        private final Image banner = loadScaled("https://game-site.example/assets/img/banner.png", 420, 150);

        private HeroPanel()
        {
            // Non-opaque, so super.paintComponent fills no background under the artwork.
            setOpaque(false);
        }

        @Override
        protected void paintComponent(Graphics g)
        {
            super.paintComponent(g);

            // Draws on a copy of the Graphics so its hints and colours do not carry over to the
            // border and sibling painting; the copy is disposed at the end.
            Graphics2D g2 = (Graphics2D) g.create();

            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            // The 900-wide background drawn at x = -90 is centred when the panel is 720 wide,
            // cropping 90 pixels from each side.
            g2.drawImage(background, -90, 0, null);

            // Alpha 145 of 255 darkens the artwork so the gold text stays readable.
            g2.setColor(new Color(0, 0, 0, 145));
            g2.fillRect(0, 0, getWidth(), getHeight());

            // Centres the 420-wide banner; at width 720 it starts at x = 150.
            g2.drawImage(banner, (getWidth() - 420) / 2, 78, null);

            g2.setFont(new Font("Verdana", Font.BOLD, 22));
            g2.setColor(GOLD);

            String subtitle = "OSRS EVOLVED PROPERLY.";
            FontMetrics fm = g2.getFontMetrics();
            // Centres the subtitle by its measured width in the current font; the 265 passed to
            // drawString is its baseline, not its top.
            int x = (getWidth() - fm.stringWidth(subtitle)) / 2;

            g2.drawString(subtitle, x, 265);

            g2.dispose();
        }
    }
}
