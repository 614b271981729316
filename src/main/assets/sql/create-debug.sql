-- Schema version 1: gymnasiums, athletes, their trainings, subscriptions and dimensions.
CREATE TABLE gymnasiums (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    title TEXT NOT NULL
);

CREATE TABLE athletes (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    full_name TEXT NOT NULL,
    phone_number TEXT NOT NULL DEFAULT '',
    gymnasium INTEGER NOT NULL
);

CREATE TABLE athlete_dimensions (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    athlete INTEGER NOT NULL,
    dt TEXT NOT NULL,
    height REAL,
    weight REAL,
    breast_volume REAL,
    under_bust_volume REAL,
    waist REAL,
    hip_volume REAL,
    ass_volume REAL,
    hand_volume REAL
);

CREATE TABLE trainings (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    dt TEXT NOT NULL,
    note TEXT NOT NULL DEFAULT '',
    gymnasium INTEGER NOT NULL,
    athletes_count INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE subscriptions (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    athlete INTEGER NOT NULL,
    purchase_date TEXT,
    start_date TEXT NOT NULL,
    finish_date TEXT NOT NULL,
    number_of_trainings INTEGER NOT NULL DEFAULT 0,
    used_trainings_count INTEGER NOT NULL DEFAULT 0,
    cost INTEGER NOT NULL DEFAULT 0
);

CREATE TABLE training_athletes (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    athlete INTEGER NOT NULL,
    training INTEGER NOT NULL,
    subscription INTEGER
);

INSERT INTO gymnasiums (_id, title) VALUES (1, 'Gym');
