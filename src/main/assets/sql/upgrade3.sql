-- Schema version 3: birthdays, and groups of athletes within a gymnasium.
ALTER TABLE athletes ADD COLUMN birthday_day INTEGER NOT NULL DEFAULT 0;
ALTER TABLE athletes ADD COLUMN birthday_month INTEGER NOT NULL DEFAULT 0;
ALTER TABLE athletes ADD COLUMN birthday_year INTEGER NOT NULL DEFAULT 0;

CREATE TABLE groups (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    gymnasium_id INTEGER NOT NULL,
    full_name TEXT NOT NULL
);

CREATE TABLE groups_athletes (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    group_id INTEGER NOT NULL,
    athlete_id INTEGER NOT NULL REFERENCES athletes(_id) ON DELETE CASCADE
);
