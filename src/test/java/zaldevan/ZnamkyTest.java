package zaldevan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.sun.net.httpserver.HttpServer;

/** Drives the running Znamky in MicroEmulator's headless host as a user would. */
public class ZnamkyTest {
    static Znamky z;

    @BeforeClass
    public static void startHost() {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "zaldevan.Znamky"});
        z = (Znamky) MIDletBridge.getCurrentMIDlet();
    }

    @Before
    public void emptyStores() throws Exception {
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++) RecordStore.deleteRecordStore(names[i]);
        z.startApp();
    }

    static void shown(Displayable d) throws InterruptedException {
        for (int i = 0; i < 100 && z.disp.getCurrent() != d; i++) Thread.sleep(20);
        assertSame(d, z.disp.getCurrent());
    }

    static void select(List l, int i) {
        l.setSelectedIndex(i, true);
        z.commandAction(List.SELECT_COMMAND, l);
    }

    static void pick(int menuEntry, int spravaEntry, String subject) {
        if (spravaEntry < 0) select(z.lst_menu, menuEntry); else select(z.lst_sprava, spravaEntry);
        select(z.lst_vyber_predmet, shownSubjects().indexOf(subject));
    }

    static ArrayList shownSubjects() {
        ArrayList l = new ArrayList();
        for (int i = 0; i < z.lst_vyber_predmet.size(); i++) l.add(z.lst_vyber_predmet.getString(i));
        return l;
    }

    static void addSubjects(String[] names) {
        for (int i = 0; i < names.length; i++) {
            select(z.lst_sprava, 1);
            z.tf_predmet_cely.setString(names[i]);
            z.commandAction(z.cmd_save, z.frm_pridat);
        }
    }

    static void addGrade(String subject, String digit, int sign) {
        pick(0, -1, subject);
        z.tf_znamka.setString(digit);
        z.cg_znamenko.setSelectedIndex(sign, true);
        z.commandAction(z.cmd_save, z.frm_new);
    }

    /** "name|grades|signs" for each record of "znamky", by record ID. */
    static String[] records() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("znamky", true);
        RecordEnumeration e = rs.enumerateRecords(null, null, false);
        TreeMap m = new TreeMap();
        while (e.hasNextElement()) {
            int id = e.nextRecordId();
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(id)));
            m.put(new Integer(id), in.readUTF() + "|" + in.readUTF() + "|" + in.readUTF());
        }
        rs.closeRecordStore();
        return (String[]) m.values().toArray(new String[0]);
    }

    static int sortSetting() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("nastaveni", false);
        int v = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1))).readInt();
        rs.closeRecordStore();
        return v;
    }

    static String texts(Form f) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < f.size(); i++) {
            StringItem s = (StringItem) f.get(i);
            b.append(s.getLabel() == null ? "" : s.getLabel()).append(s.getText()).append('|');
        }
        return b.toString();
    }

    @Test
    public void startShowsMenuAndReadsSortSetting() throws Exception {
        shown(z.lst_menu);
        assertEquals("Známky 2", z.lst_menu.getTitle());
        String[] entries = {"Nová známka", "Zobrazit známky", "Průměry", "Správa známek", "Nastavení", "O aplikaci"};
        assertEquals(entries.length, z.lst_menu.size());
        for (int i = 0; i < entries.length; i++) {
            assertEquals(entries[i], z.lst_menu.getString(i));
            assertNotNull(z.lst_menu.getImage(i));
        }
        assertEquals(0, sortSetting());

        RecordStore rs = RecordStore.openRecordStore("nastaveni", false);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new DataOutputStream(bytes).writeInt(1);
        rs.setRecord(1, bytes.toByteArray(), 0, 4);
        rs.closeRecordStore();
        addSubjects(new String[] {"Biologie", "Matika"});
        z.startApp();
        select(z.lst_menu, 1);
        assertEquals("[Biologie, Matika]", shownSubjects().toString());
    }

    @Test
    public void addSubjectSavesNamedOnly() throws Exception {
        addSubjects(new String[] {"Matika", "Čeština", ""});
        shown(z.lst_sprava);
        assertArrayEquals(new String[] {"Matika||", "Čeština||"}, records());
    }

    @Test
    public void addGradeAppendsDigitAndSign() throws Exception {
        addSubjects(new String[] {"Matika", "Fyzika"});
        addGrade("Fyzika", "1", 1);
        addGrade("Fyzika", "3", 2);
        addGrade("Fyzika", "5", 0);
        shown(z.lst_menu);
        assertEquals("", z.tf_znamka.getString());
        assertEquals(2, z.cg_znamenko.getSelectedIndex());
        addGrade("Fyzika", "6", 0);
        addGrade("Fyzika", "", 0);
        assertArrayEquals(new String[] {"Matika||", "Fyzika|135|+ -"}, records());
    }

    @Test
    public void viewSubjectListsGradesAndAverage() throws Exception {
        addSubjects(new String[] {"Matika", "Dějepis"});
        addGrade("Matika", "1", 1);
        addGrade("Matika", "2", 2);
        pick(1, -1, "Matika");
        shown(z.frm_view_znamky);
        assertEquals("Matika", z.frm_view_znamky.getTitle());
        assertEquals("1+,|2 ,|\nPrůměr:1.40|", texts(z.frm_view_znamky));
        pick(1, -1, "Dějepis");
        assertEquals("Zatím žádné známky|", texts(z.frm_view_znamky));
    }

    @Test
    public void averagesForEverySubject() throws Exception {
        addSubjects(new String[] {"Matika", "Dějepis"});
        addGrade("Matika", "2", 0);
        addGrade("Matika", "3", 2);
        select(z.lst_menu, 2);
        shown(z.frm_prumery);
        assertEquals("Dějepis:nic\n|Matika:2.75\n|", texts(z.frm_prumery));
    }

    @Test
    public void deleteGradeRemovesFirstMatchOnly() throws Exception {
        addSubjects(new String[] {"Matika", "Fyzika"});
        String[] digits = {"2", "3", "2"};
        int[] signs = {1, 2, 1};
        for (int i = 0; i < 3; i++) addGrade("Matika", digits[i], signs[i]);
        pick(0, 0, "Matika");
        shown(z.frm_delete);
        z.tf_znamka_d.setString("2");
        z.cg_znamenko_d.setSelectedIndex(1, true);
        z.commandAction(z.cmd_delete, z.frm_delete);
        shown(z.lst_menu);
        assertArrayEquals(new String[] {"Matika|32| +", "Fyzika||"}, records());

        pick(0, 0, "Matika");
        shown(z.frm_delete);
        z.tf_znamka_d.setString("3");
        z.cg_znamenko_d.setSelectedIndex(0, true);
        z.commandAction(z.cmd_delete, z.frm_delete);
        for (int i = 0; i < 100 && !(z.disp.getCurrent() instanceof Alert); i++) Thread.sleep(20);
        assertEquals("Pozor", z.disp.getCurrent().getTitle());
        assertArrayEquals(new String[] {"Matika|32| +", "Fyzika||"}, records());
    }

    @Test
    public void removeSubjectFromSortedList() throws Exception {
        addSubjects(new String[] {"Matika", "Biologie", "Chemie"});
        addGrade("Chemie", "4", 2);
        select(z.lst_menu, 4);
        z.cg_razeni.setSelectedIndex(1, true);
        z.commandAction(z.cmd_save, z.frm_nastaveni);
        pick(0, 2, "Chemie");
        shown(z.lst_sprava);
        assertArrayEquals(new String[] {"Matika||", "Biologie||"}, records());
    }

    @Test
    public void exportSendsEncodedGradesAndShowsReply() throws Exception {
        final String[] query = new String[1];
        final CountDownLatch release = new CountDownLatch(1), answered = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/znamky/skript.php", ex -> {
            boolean again = query[0] != null;
            query[0] = ex.getRequestURI().getRawQuery();
            byte[] reply = "Známky jsou na adrese.".getBytes("UTF-8");
            // Znovu: held until the test releases it, then sent without a length.
            if (again) {
                try { release.await(3, TimeUnit.SECONDS); } catch (InterruptedException e) {}
                answered.countDown();
            }
            ex.sendResponseHeaders(200, again ? 0 : reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        try {
            addSubjects(new String[] {"Čeština", "Tělesná výchova"});
            addGrade("Čeština", "1", 2);
            addGrade("Čeština", "2", 0);
            select(z.lst_sprava, 3);
            z.tf_jmeno.setString("Jan Novák");
            z.commandAction(z.cmd_export, z.frm_export);
            shown(z.frm_export_result);
            assertEquals("Známky jsou na adrese.|", texts(z.frm_export_result));
            assertTrue(query[0], query[0].startsWith("jmeno=Jan%20Nov%C3%A1k&predmety=T%C4%9Blesn%C3%A1%20"));
            String[] expected = {"jmeno=Jan Novák", "predmety=Tělesná výchova;Čeština;", "znamky=;12;",
                "znamenka=; -;", "prumery=nic;1.75;"};
            assertArrayEquals(expected, URLDecoder.decode(query[0], "UTF-8").split("&"));
            z.commandAction(z.cmd_again, z.frm_export_result);
            shown(z.frm_export);
            z.commandAction(z.cmd_export, z.frm_export);
            assertEquals("the screen waits for the reply", 1, answered.getCount());
            release.countDown();
            shown(z.frm_export_result);
            assertEquals("Známky jsou na adrese.|", texts(z.frm_export_result));
            z.commandAction(z.cmd_hlavni_nabidka, z.frm_export_result);
            shown(z.lst_menu);
        } finally {
            server.stop(0);
        }
        z.commandAction(z.cmd_export, z.frm_export);
        shown(z.frm_export_result);
        assertEquals("Pravděpodobně máte nefunkční nebo špatně nastavené GPRS.|", texts(z.frm_export_result));
    }

    @Test
    public void newTermKeepsSubjectsInOrderWithoutGrades() throws Exception {
        addSubjects(new String[] {"Matika", "Biologie", "Chemie"});
        addGrade("Biologie", "1", 2);
        addGrade("Chemie", "5", 0);
        select(z.lst_menu, 1);
        ArrayList before = shownSubjects();
        select(z.lst_sprava, 4);
        z.commandAction(z.cmd_pololeti, z.frm_pololeti);
        shown(z.lst_sprava);
        select(z.lst_menu, 1);
        assertEquals(before, shownSubjects());
        String[] r = records();
        for (int i = 0; i < r.length; i++) assertTrue(r[i], r[i].endsWith("||"));
        assertEquals(3, r.length);
    }

    @Test
    public void settingsSortAndAreSaved() throws Exception {
        addSubjects(new String[] {"Matika", "Biologie", "Chemie"});
        addGrade("Matika", "1", 2);
        addGrade("Chemie", "2", 2);
        addGrade("Chemie", "3", 2);
        String[] orders = {"[Biologie, Chemie, Matika]", "[Chemie, Matika, Biologie]"};
        for (int sort = 1; sort <= 2; sort++) {
            select(z.lst_menu, 4);
            shown(z.frm_nastaveni);
            z.cg_razeni.setSelectedIndex(sort, true);
            z.commandAction(z.cmd_save, z.frm_nastaveni);
            assertEquals(sort, sortSetting());
            select(z.lst_menu, 1);
            assertEquals(orders[sort - 1], shownSubjects().toString());
        }
    }

    @Test
    public void aboutShowsAuthorForm() throws Exception {
        select(z.lst_menu, 5);
        shown(z.frm_about);
        assertEquals("Známky", z.frm_about.getTitle());
        String about = texts(z.frm_about);
        assertTrue(about, about.startsWith("Verze 2.0|\n|Jazyk CZ|Autor midletu"));
        assertTrue(about, about.contains("E-mail") && about.contains("Homepage") && about.contains("VzorovyTym"));
    }

    @Test
    public void exitDestroysMidlet() throws Exception {
        z.commandAction(z.cmd_konec, z.lst_menu);
        for (int i = 0; i < 100 && MIDletBridge.getMIDletContext(z) != null; i++) Thread.sleep(20);
        assertNull(MIDletBridge.getMIDletContext(z));
        startHost();
    }

    @Test
    public void averageTruncatesAndBadSignsShowError() throws Exception {
        assertEquals("1.40", z.spocitejPrumer("12", "+ "));
        assertEquals("1.33", z.spocitejPrumer("112", "   "));
        assertEquals("4.50", z.spocitejPrumer("44", "--"));
        assertEquals("nic", z.spocitejPrumer("", ""));
        assertEquals("Chyba", z.spocitejPrumer("12", "+"));
        shown(z.frm_error);
        assertTrue(texts(z.frm_error).contains("Sekce: spocitejPrumer"));
        z.commandAction(z.cmd_hlavni_nabidka, z.frm_error);
        shown(z.lst_menu);
    }
}
