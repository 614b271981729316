-- Schema version 2: athletes are linked to phone contacts.
ALTER TABLE athletes ADD COLUMN contact_id INTEGER NOT NULL DEFAULT 0;
