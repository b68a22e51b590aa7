package portalserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The portal stand-in's own small data: organizations (phonebook entries with their login page, terms and the
 * feature bit masks they offer), patients, and accounts with their passwords and the patients each can access.
 */
final class PortalData {

    /** Texts by language code; the first language is the organization's default. */
    static Map<String, String> texts(String... langAndText) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int k = 0; k < langAndText.length; k += 2) {
            map.put(langAndText[k], langAndText[k + 1]);
        }
        return map;
    }

    static final class Org {
        final String id, name, brandName, websiteName, locations;
        final Map<String, String> options = new LinkedHashMap<>();
        /** Available features by year (index year - 2011), bit masks of the app's Available20xxFeatures. */
        final long[] available = new long[13];
        int ticketTimeoutMinutes = 20, deviceTimeoutMinutes = 60;
        int termsVersion;
        Map<String, String> terms = texts();
        int bannerType;
        Map<String, String> bannerShort = texts(), bannerLong = texts();
        /** Login page features: name texts and the deep link each opens. */
        final List<Map<String, String>> featureNames = new ArrayList<>();
        final List<String> featureUris = new ArrayList<>();

        Org(String id, String name, String brandName, String websiteName, String locations) {
            this.id = id;
            this.name = name;
            this.brandName = brandName;
            this.websiteName = websiteName;
            this.locations = locations;
        }

        Org available(int year, long mask) {
            available[year - 2011] = mask;
            return this;
        }

        Org feature(String uri, String... names) {
            featureUris.add(uri);
            featureNames.add(texts(names));
            return this;
        }

        /** The text for the language (e.g. "es-MX" falls back to "es"), else the default language's. */
        static String pick(Map<String, String> texts, String language) {
            if (texts.isEmpty()) {
                return null;
            }
            if (language != null) {
                String lang = language.replace('_', '-');
                if (texts.containsKey(lang)) {
                    return texts.get(lang);
                }
                String base = lang.split("-")[0];
                if (texts.containsKey(base)) {
                    return texts.get(base);
                }
            }
            return texts.values().iterator().next();
        }
    }

    static final class Patient {
        final String id, name, legalName;

        Patient(String id, String name, String legalName) {
            this.id = id;
            this.name = name;
            this.legalName = legalName;
        }
    }

    /** An account's access to a patient, with the security points it grants. */
    static final class Access {
        final Patient patient;
        final boolean self;
        final List<String> securityPoints;

        Access(Patient patient, boolean self, String... securityPoints) {
            this.patient = patient;
            this.self = self;
            this.securityPoints = Arrays.asList(securityPoints);
        }
    }

    static final class Account {
        final Org org;
        final String username, password;
        final List<Access> accesses = new ArrayList<>();
        /** The version of the organization's terms the account last accepted (0: never). */
        int acceptedTermsVersion;
        /** Two-factor: whether it is on, and where codes go (null: none). */
        boolean twoFactor;
        String email, phone;

        Account(Org org, String username, String password, int acceptedTermsVersion, Access... accesses) {
            this.org = org;
            this.username = username;
            this.password = password;
            this.acceptedTermsVersion = acceptedTermsVersion;
            this.accesses.addAll(Arrays.asList(accesses));
        }

        /** The access at the patient index of a request's path, or null for an index outside the account's. */
        Access access(String index) {
            try {
                int k = Integer.parseInt(index);
                return k >= 0 && k < accesses.size() ? accesses.get(k) : null;
            } catch (NumberFormatException e) {
                return null;
            }
        }

        Access self() {
            for (Access a : accesses) {
                if (a.self) {
                    return a;
                }
            }
            return null;
        }
    }

    final Map<String, Org> orgs = new LinkedHashMap<>();
    final List<Account> accounts = new ArrayList<>();

    Org org(String id) {
        for (Org o : orgs.values()) {
            if (o.id.equalsIgnoreCase(id)) {
                return o;
            }
        }
        return null;
    }

    Account account(Org org, String username) {
        for (Account a : accounts) {
            if (a.org == org && a.username.equalsIgnoreCase(username)) {
                return a;
            }
        }
        return null;
    }

    /** The sample data: two organizations, six patients, five accounts. */
    static PortalData sample() {
        PortalData d = new PortalData();
        Org bch = new Org("BCH", "BCH", "MyBCH", "MyBCH", "Boston, Waltham, Lexington")
                .available(2014, 0x2)    // PatientEnteredFlowsheets
                .available(2015, 0x1)    // MobileOptimizedWeb
                .available(2016, 0x2B)   // PUSH_NOTIFICATIONS, ALERTS, TEST_RESULTS_LIST, CLINICAL_INFO
                .available(2017, 0x40000 | 0x10000 | 0x4000 | 0x4) // GOOGLE_FIT, CAMPAIGNS, TODO, GEOLOCATION_SIGNIN
                .available(2018, 0x800000 | 0x3) // MO_PREMIUM_BILLING, LOGOUT, SENT_MESSAGES
                .available(2019, 0x100000 | 0x412) // H2GAffiliateBranding, HomePage, MO_MEDICATIONS, TODO_PROGRESS
                .available(2020, 0x8)    // COVID_STATUS
                .available(2021, 0x100)  // MO_TO_DO
                .available(2022, 0x2000) // ARRIVAL_EVENT_AUDIT
                .feature("epichttp://longstring?text=Two%20visitors%20at%20a%20time%20may%20stay%20with%20a%20patient.",
                        "en", "Visitor policy", "es", "Normas de visita");
        bch.options.put("SUPPORTPHONENUMBER", "617-555-0100");
        bch.options.put("SUPPORTEMAILADDRESS", "help@mybch.example");
        bch.options.put("MNEMONICS", "Children's|Boston Children's");
        bch.options.put("PRELOGINALLOWEDHOSTS", ".");
        bch.termsVersion = 2;
        bch.terms = texts("en", "MyBCH terms of use, version 2: keep your password to yourself.",
                "es", "Condiciones de uso de MyBCH, version 2: no comparta su contrasena.");
        bch.bannerType = 2;
        bch.bannerShort = texts("en", "Flu shot clinics are open.", "es", "Las clinicas de vacunas contra la gripe estan abiertas.");
        bch.bannerLong = texts("en", "Walk-in flu shot clinics run weekdays 8am-6pm at every location.",
                "es", "Las clinicas de vacunas abren de lunes a viernes de 8 a 18 h en todas las sedes.");

        Org nch = new Org("NCH", "North County Health", "NCH MyChart", "NCHPortal", "Springfield, Shelbyville")
                .available(2018, 0x1);   // LOGOUT
        nch.options.put("SUPPORTPHONENUMBER", "555-0199");
        nch.ticketTimeoutMinutes = 15;
        nch.termsVersion = 1;
        nch.terms = texts("en", "NCH MyChart terms of use: for personal use only.");
        d.orgs.put(bch.id, bch);
        d.orgs.put(nch.id, nch);

        Patient alex = new Patient("Z1001", "Alex", "Alex Rivera");
        Patient sam = new Patient("Z1002", "Sam", "Sam Rivera");
        Patient jordan = new Patient("Z1003", "Jordan", "Jordan Lee");
        Patient pat = new Patient("N2001", "Pat", "Pat Morgan");
        Patient dana = new Patient("Z1014", "Dana", "Dana Kim");
        Patient ravi = new Patient("Z1015", "Ravi", "Ravi Patel");
        d.accounts.add(new Account(bch, "arivera", "Blue-Kite-42", 2,
                new Access(alex, true, "LABS", "LABDETAILS", "INBOX", "APPTDETAILS", "MEDSREVIEW", "RXREFILL", "HEALTHREMINDERS", "PROBLEMLIST",
                        "PROVIDERWIDGETLIST", "GOALS",
                        "ASSIGNEDTASKS", "PTENTDFLSH", "PEFEXTACCTS", "PREMIUMBILLING"),
                new Access(sam, false, "LABS", "APPTDETAILS")));
        d.accounts.add(new Account(bch, "jlee", "Green-Lamp-17", 1,
                new Access(jordan, true, "INBOX", "APPTDETAILS", "GEOLOCATIONSELFARRIVAL", "APPTREVIEW", "PTENTDFLSH")));
        Account dkim = new Account(bch, "dkim", "Teal-Door-31", 2, new Access(dana, true, "LABS", "INBOX"));
        dkim.twoFactor = true;
        dkim.email = "dana.kim@example.org";
        dkim.phone = "617-555-0142";
        d.accounts.add(dkim);
        Account rpatel = new Account(bch, "rpatel", "Gold-Leaf-26", 2, new Access(ravi, true, "LABS", "INBOX"));
        rpatel.twoFactor = true;
        rpatel.phone = "617-555-0177";
        d.accounts.add(rpatel);
        d.accounts.add(new Account(nch, "pmorgan", "Red-Boat-08", 0,
                new Access(pat, true, "LABS", "INBOX")));
        return d;
    }
}
